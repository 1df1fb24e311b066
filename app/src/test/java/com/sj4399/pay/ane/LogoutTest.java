/*
 * Checks that destoryLogin returns null, reports a logout event with code -3 and leaves getUser
 * empty.
 */
package com.sj4399.pay.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    @Rule
    public final PayGame game = new PayGame();

    @Test
    public void destoryLoginLogsTheUserOut() throws Exception {
        game.host.call("init");
        game.logIn("dave");

        assertNull(game.host.call("destoryLogin"));

        // Index 1, because the login before it sent the only earlier event, at index 0.
        JSONObject logout = game.host.event(1);
        assertEquals("logout", logout.getString("callbackType"));
        assertEquals(-3, logout.getInt("code"));
        assertNull(game.host.call("getUser"));
    }
}
