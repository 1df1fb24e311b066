/*
 * Checks the two cases in which openLogin only shows a toast. With no active network, no login
 * dialog opens. With a login page already open, the same dialog stays and no login or cancel event
 * is sent.
 */
package com.sj4399.pay.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import air.host.LoginPage;

@RunWith(RobolectricTestRunner.class)
public class OpenLoginRulesTest {
    @Rule
    public final PayGame game = new PayGame();

    @Test
    public void withoutANetworkOrWhileALoginRunsOpenLoginOnlyToasts() throws Exception {
        game.host.call("init");
        ConnectivityManager network = (ConnectivityManager) game.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network info is kept so it can be restored after the no-network case.
        NetworkInfo connected = network.getActiveNetworkInfo();

        shadowOf(network).setActiveNetworkInfo(null);
        game.host.call("openLogin");
        assertEquals("网络异常,请检查网络!", ShadowToast.getTextOfLatestToast());
        assertNull(LoginPage.dialog());

        shadowOf(network).setActiveNetworkInfo(connected);
        game.host.call("openLogin");
        Dialog page = LoginPage.dialog();
        assertNotNull(page);
        // A second call while the first page is open must not replace that page.
        game.host.call("openLogin");
        assertEquals("正在登录中,不要着急哦...", ShadowToast.getTextOfLatestToast());
        assertSame(page, LoginPage.dialog());
        // Neither toast case reports anything to the game.
        assertTrue(game.host.events.isEmpty());
    }
}
