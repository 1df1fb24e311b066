/*
 * Opens the user centre three times. First it loads a home URL with the user's uid, token and app
 * key while the icon is off screen, and back with no history closes it. Next, a bound phone
 * followed by a success callback reloads home, and the bridge's close shows the icon. Last, a
 * changed password followed by the same callback logs the game out and shows an OK-only notice
 * that closes the centre.
 */
package com.sj4399.pay.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.sj4399.pay.settings.FloatWindowManager;
import com.sj4399.pay.settings.widget.ConfirmDialog;
import com.sj4399.pay.settings.widget.JsBridge;
import com.sj4399.pay.settings.widget.UserCenterDialog;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    @Rule
    public final PayGame game = new PayGame();

    @Test
    public void theUserCentreLoadsForTheUserClosesToTheIconAndAChangedPasswordLogsOut() throws Exception {
        game.host.call("init");
        // logInAfterALogout leaves login, logout and login as events 0 to 2, so the password
        // logout below is event 3.
        JSONObject user = game.logInAfterALogout("gina");

        WebView webView = game.userCentre();
        UserCenterDialog centre = (UserCenterDialog) ShadowDialog.getLatestDialog();
        assertNull(FloatWindowManager.floatWindow.getParent());
        ShadowWebView page = shadowOf(webView);
        String home = page.getLastLoadedUrl();
        assertTrue(home, home.startsWith("https://usercenter.example/userCenter/home?"));
        assertTrue(home, home.contains("uid=" + user.getString("uid")));
        assertTrue(home, home.contains("access_token=" + user.getString("accessToken")));
        assertTrue(home, home.contains("app_key=demo-app-key"));
        centre.onBackPressed(); // no page to go back to: closes
        game.icon();

        // A bound phone reloads the centre; the page's own close shows the icon again too.
        webView = game.userCentre();
        centre = (UserCenterDialog) ShadowDialog.getLatestDialog();
        page = shadowOf(webView);
        JsBridge bridge = (JsBridge) page.getJavascriptInterface("settingsObj");
        bridge.doBoundPhone();
        // Loading another URL first makes the next assertion prove a reload; without one, the last
        // loaded URL would stay the bind page.
        webView.loadUrl("http://usercenter.example/userCenter/bindPhone");
        // Only onPageStarted is fired, with result=success in the URL, because Robolectric's
        // WebView runs no page and the callback must be driven by hand.
        page.getWebViewClient().onPageStarted(webView, "http://callback.example/?result=success", null);
        assertEquals(home, page.getLastLoadedUrl());
        bridge.close();
        game.icon();
        assertFalse(centre.isShowing());

        webView = game.userCentre();
        centre = (UserCenterDialog) ShadowDialog.getLatestDialog();
        ((JsBridge) shadowOf(webView).getJavascriptInterface("settingsObj")).doChangePwd();
        // The same success callback after doChangePwd logs out instead of reloading.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://callback.example/?result=success", null);
        JSONObject logout = game.host.event(3);
        assertEquals(-3, logout.getInt("code"));
        assertNull(game.host.call("getUser"));
        ConfirmDialog confirm = PayGame.dialog(ConfirmDialog.class);
        assertNotNull(PayGame.text(confirm, "密码修改成功，将退出游戏"));
        assertEquals(View.GONE, PayGame.text(confirm, "取消").getVisibility()); // OK only
        PayGame.press(confirm, "确定");
        assertFalse(centre.isShowing());
    }
}
