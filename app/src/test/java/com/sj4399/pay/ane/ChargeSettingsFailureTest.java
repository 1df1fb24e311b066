package com.sj4399.pay.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import air.host.GamePayPage;
import air.host.LoginPage;

/** charge when the game's settings cannot be fetched (a class of its own: the SDK's session is a singleton in the JVM). */
@RunWith(RobolectricTestRunner.class)
public class ChargeSettingsFailureTest {
    @Rule
    public final PayGame game = new PayGame();

    @Test
    public void aFailedSettingsFetchEndsWithCode20001() throws Exception {
        game.host.call("init");
        game.logIn("dave");
        LoginPage.server().failNext("gameinfo");

        game.host.call("charge", 10, 1, "mark1");

        JSONObject failed = game.host.event(1);
        assertEquals(-4, failed.getInt("code"));
        assertEquals(20001, new JSONObject(failed.getString("data")).getInt("code"));
        assertNull(GamePayPage.dialog());
    }
}
