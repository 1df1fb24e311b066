/*
 * Checks that getUser returns null before anyone signs in, and afterwards a JSON string equal to
 * the data of the login event.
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
public class GetUserTest {
    @Rule
    public final PayGame game = new PayGame();

    @Test
    public void getUserIsNullBeforeALoginAndTheUsersJsonAfter() throws Exception {
        game.host.call("init");
        assertNull(game.host.call("getUser"));

        JSONObject data = game.logIn("bob");

        JSONObject user = new JSONObject(game.host.call("getUser").getAsString());
        // Comparing toString outputs needs the same keys in the same order, not just equal values.
        assertEquals(data.toString(), user.toString());
        assertEquals("bob", user.getString("userName"));
    }
}
