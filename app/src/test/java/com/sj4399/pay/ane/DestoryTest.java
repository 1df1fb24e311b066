/*
 * Checks destory while the float icon shows, the pay-result receiver listens and a login page is
 * open. The call must close the page, stop the receiver and clear the float manager's context. It
 * must also detach the float view from its window.
 */
package com.sj4399.pay.ane;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.sj4399.pay.settings.FloatWindowManager;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import air.host.Background;
import air.host.LoginPage;

@RunWith(RobolectricTestRunner.class)
public class DestoryTest {
    @Rule
    public final PayGame game = new PayGame();

    @Test
    public void destoryReleasesTheFloatingIconTheRechargeCentresReceiverAndAnOpenLoginPage() throws Exception {
        game.host.call("init");
        JSONObject user = game.logIn("erin");
        game.icon();

        // The token lapses, so openLogin logs the user out and opens the login page again.
        LoginPage.server().signIn().expire(user.getString("accessToken"));
        game.host.call("openLogin");
        Background.runUntil(() -> LoginPage.dialog() != null);
        Dialog page = LoginPage.dialog();
        assertTrue(game.listensForPayResults());
        assertNotNull(FloatWindowManager.appContext);

        // destory hands nothing back to the host.
        assertNull(game.host.call("destory"));

        assertFalse(page.isShowing());
        assertFalse(game.listensForPayResults());
        assertNull(FloatWindowManager.appContext);
        // The view is still referenced but no longer attached to the window.
        assertNull(FloatWindowManager.floatWindow.getParent());
    }
}
