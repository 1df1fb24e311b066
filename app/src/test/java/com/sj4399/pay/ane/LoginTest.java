/*
 * Calls openLogin twice. First, the page refuses its SMS link, and closing the page reports a
 * login event with code -2. Then a new page signs a user in, redirecting to a URL with the uid,
 * and the game gets code -1 with the user's name, uid, token and a future expiry, while the page
 * closes itself.
 */
package com.sj4399.pay.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import air.host.LoginPage;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public final PayGame game = new PayGame();

    @Test
    public void theLoginPageSignsInTheGivenUserAndClosingItCancels() throws Exception {
        game.host.call("init");

        game.host.call("openLogin");
        Dialog first = LoginPage.dialog();
        // A page's SMS link on a device with no SMS app is not followed, and nothing crashes.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebView web = LoginPage.views(first.getWindow().getDecorView(), WebView.class).get(0);
        // A true result from shouldOverrideUrlLoading means the WebView itself does not load the
        // sms: URL.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "sms:10086"));
        LoginPage.close(first);
        JSONObject cancel = game.host.event(0);
        assertEquals("login", cancel.getString("callbackType"));
        assertEquals(-2, cancel.getInt("code"));
        assertFalse(first.isShowing());

        game.host.call("openLogin");
        Dialog page = LoginPage.dialog();
        assertNotSame(first, page);
        String redirect = LoginPage.signIn(page, "alice");
        assertTrue(redirect, redirect.startsWith("http://www.gamecenter.example/?uid="));

        JSONObject login = game.host.event(1);
        assertEquals("login", login.getString("callbackType"));
        assertEquals(-1, login.getInt("code"));
        JSONObject user = login.getJSONObject("data");
        assertEquals("alice", user.getString("userName"));
        assertEquals("alice", user.getString("nickName"));
        assertTrue(user.getString("uid").length() > 0);
        assertTrue(user.getString("accessToken").length() > 0);
        // expiredAt is in epoch seconds, hence the division of the millisecond clock by 1000.
        assertTrue(user.getLong("expiredAt") > System.currentTimeMillis() / 1000);
        assertFalse(page.isShowing());
    }
}
