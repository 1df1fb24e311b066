// Stand-in for the platform's sign-in service: the login page (oauth2/authorize.do), which signs in
// the user name it is given and redirects to redirect_uri with the user in the query, and the token
// check (Rest?ac=checkToken). PlatformServer routes both here.
package standin;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SignInService {
    /** How long an issued token stays valid, in seconds. */
    private static final long LIFETIME = 24 * 3600;

    private final Map<String, String> uids = new HashMap<>(); // user name -> uid
    private final Map<String, Long> tokens = new HashMap<>(); // access_token -> expired_at (epoch seconds)
    private int nextUid = 20001;

    /** The redirect for the login page's parameters, or null without a user name or redirect_uri. */
    synchronized String authorize(Map<String, String> p) {
        String name = p.get("username");
        String redirect = p.get("redirect_uri");
        if (name == null || name.isEmpty() || redirect == null) {
            return null;
        }
        String uid = uids.computeIfAbsent(name, n -> String.valueOf(nextUid++));
        String token = UUID.randomUUID().toString().replace("-", "");
        long expiredAt = System.currentTimeMillis() / 1000 + LIFETIME;
        tokens.put(token, expiredAt);
        URI to = URI.create(redirect);
        String path = to.getRawPath() == null || to.getRawPath().isEmpty() ? "/" : to.getRawPath();
        return to.getScheme() + "://" + to.getRawAuthority() + path + "?uid=" + uid + "&username=" + encode(name)
                + "&display_name=" + encode(name) + "&expired_at=" + expiredAt + "&access_token=" + token;
    }

    /** Code "10000" for a token issued here that has not expired, "10001" otherwise. */
    synchronized String checkToken(Map<String, String> p) {
        Long expiredAt = tokens.get(p.get("access_token"));
        boolean valid = expiredAt != null && expiredAt > System.currentTimeMillis() / 1000;
        return "{\"code\":\"" + (valid ? "10000" : "10001") + "\"}";
    }

    /** Test hook: the token expires now, as if its lifetime had passed. */
    public synchronized void expire(String token) {
        tokens.put(token, System.currentTimeMillis() / 1000 - 1);
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
