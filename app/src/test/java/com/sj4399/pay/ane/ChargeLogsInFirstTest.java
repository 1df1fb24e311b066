/*
 * Calls charge before anyone is logged in. The login page comes first, and after sign-in the
 * charge goes on to the pay dialog. The order carries the new user's uid and the game's mark.
 */
package com.sj4399.pay.ane;

import static org.junit.Assert.assertEquals;

import com.sj4399.pay.wigdet.PayDialog;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import air.host.GamePayPage;
import air.host.LoginPage;
import standin.PlatformServer;

/** charge with no user (a class of its own: the SDK's session is a singleton in the JVM). */
@RunWith(RobolectricTestRunner.class)
public class ChargeLogsInFirstTest {
    @Rule
    public final PayGame game = new PayGame();

    @Test
    public void withNoUserChargeLogsInFirstAndGoesOnWithTheNewUser() throws Exception {
        PlatformServer server = LoginPage.server();
        game.host.call("init");

        game.host.call("charge", 10, 1, "mark1");
        LoginPage.signIn(LoginPage.dialog(), "bob");

        // Loading the page posts the order, so the server's last parameters are the order's own.
        GamePayPage.load(PayGame.dialog(PayDialog.class));
        String uid = new JSONObject(game.host.call("getUser").getAsString()).getString("uid");
        assertEquals(uid, server.lastParams().get("userid"));
        assertEquals("mark1", server.lastParams().get("mark"));
    }
}
