package air.host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import com.sj4399.pay.wigdet.PayDialog;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays the game's web pay page where Robolectric's WebView loads nothing and runs no script:
 * loads the page the pay dialog asked for from the platform stand-in, follows its link to the end
 * page, and runs that page's call to the dialog's JavaScript bridge local_obj.
 */
public final class GamePayPage {
    private GamePayPage() {
    }

    /** The pay dialog on screen, or null. */
    public static PayDialog dialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof PayDialog && d.isShowing()) {
                return (PayDialog) d;
            }
        }
        return null;
    }

    private static WebView webView(Dialog dialog) {
        return LoginPage.views(dialog.getWindow().getDecorView(), WebView.class).get(0);
    }

    /** Loads the page the dialog asked for; returns its HTML. */
    public static String load(Dialog dialog) throws Exception {
        return get(shadowOf(webView(dialog)).getLastLoadedUrl());
    }

    /** Follows the page's link to its end page and runs the end page's local_obj call. */
    public static void finish(Dialog dialog, String page) throws Exception {
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        assertTrue(page, link.find());
        String end = get(link.group(1));
        Matcher call = Pattern.compile("local_obj\\.payResult\\((\\d+), \"([^\"]*)\"\\)").matcher(end);
        assertTrue(end, call.find());
        Object bridge = shadowOf(webView(dialog)).getJavascriptInterface("local_obj");
        Method payResult = bridge.getClass().getMethod("payResult", int.class, String.class);
        payResult.setAccessible(true);
        payResult.invoke(bridge, Integer.parseInt(call.group(1)), call.group(2));
        Background.runUntil(() -> true);
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
