/*
 * Checks openLogin once a user is remembered. A valid token logs in without a page, with event
 * code -1 and the saved user, and each host context gets its own answer. After the server expires
 * the token, openLogin clears the user and shows the login page without sending an event.
 */
package com.sj4399.pay.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import air.host.AirHost;
import air.host.Background;
import air.host.LoginPage;

@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {
    @Rule
    public final PayGame game = new PayGame();

    @Test
    public void aRememberedUserIsLoggedInByTheTokenCheckAndAnExpiredTokenOpensTheLoginPageAgain() throws Exception {
        game.host.call("init");
        JSONObject user = game.logIn("carol");

        game.host.call("openLogin");
        JSONObject auto = game.host.event(1);
        assertEquals(-1, auto.getInt("code"));
        assertEquals(user.toString(), auto.getJSONObject("data").toString());
        assertNull(LoginPage.dialog());

        // A context made anew gets the answer to its own call.
        AirHost again = new AirHost(game.activity);
        again.load("com.sj4399.pay.ane.YJPaymentApiExtension");
        again.call("openLogin");
        assertEquals(-1, again.event(0).getInt("code"));
        // The new context's answer did not reach the first host, which still holds only its two
        // events.
        assertEquals(2, game.host.events.size());

        LoginPage.server().signIn().expire(user.getString("accessToken"));
        game.host.call("openLogin");
        Background.runUntil(() -> LoginPage.dialog() != null);
        // The expired token logged the user out, so getUser now returns null.
        assertNull(game.host.call("getUser"));
        assertEquals(2, game.host.events.size());
    }
}
