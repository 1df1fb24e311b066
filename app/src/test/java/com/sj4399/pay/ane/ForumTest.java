/*
 * Checks the forum dialog opened from the floating icon's menu. While it shows, the icon is off
 * screen. Its title bar sits above a WebView whose URL carries the signed-in user's uid, access
 * token and app key. Its close button stays hidden until the page finishes loading, and closing it
 * brings the icon back.
 */
package com.sj4399.pay.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sj4399.pay.settings.FloatWindowManager;
import com.sj4399.pay.settings.widget.ForumDialog;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import air.host.LoginPage;

@RunWith(RobolectricTestRunner.class)
public class ForumTest {
    @Rule
    public final PayGame game = new PayGame();

    @Test
    public void theForumLoadsUnderItsTitleBarAndClosingItShowsTheIconAgain() throws Exception {
        game.host.call("init");
        JSONObject user = game.logIn("hank");

        game.menu("论坛");
        ForumDialog forum = PayGame.dialog(ForumDialog.class);
        // A null parent means the floating icon is detached from its window while the forum is up.
        assertNull(FloatWindowManager.floatWindow.getParent());
        View content = forum.getWindow().getDecorView();
        assertEquals("Acme游戏论坛", LoginPage.views(content, TextView.class).get(0).getText().toString());
        WebView webView = LoginPage.views(content, WebView.class).get(0);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://forum-api.example/forums?"));
        assertTrue(url, url.contains("uid=" + user.getString("uid")));
        assertTrue(url, url.contains("access_token=" + user.getString("accessToken")));
        assertTrue(url, url.contains("app_key=demo-app-key"));

        ImageView close = LoginPage.views(content, ImageView.class).get(0);
        assertEquals(View.INVISIBLE, close.getVisibility());
        // Robolectric's WebView runs no page, so onPageFinished is fired here by hand; that is
        // what turns the close button from INVISIBLE to VISIBLE.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertFalse(forum.isShowing());
        // icon() waits until the floating window has a parent again, so this fails if closing does
        // not restore the icon.
        game.icon();
    }
}
