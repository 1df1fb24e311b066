package com.sj4399.pay.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

        LoginPage.server().signIn().expire(user.getString("accessToken"));
        game.host.call("openLogin");
        Background.runUntil(() -> LoginPage.dialog() != null);
        assertNull(game.host.call("getUser"));
        assertEquals(2, game.host.events.size());
    }
}
