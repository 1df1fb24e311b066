/*
 * Checks the user centre's logout through its JavaScript bridge. doDestoryUser asks first, and
 * Cancel keeps the icon. OK logs the game out with code -3, clears getUser and closes the centre,
 * and once queued main-thread tasks run, the floating icon is removed.
 */
package com.sj4399.pay.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sj4399.pay.settings.FloatWindowManager;
import com.sj4399.pay.settings.widget.ConfirmDialog;
import com.sj4399.pay.settings.widget.JsBridge;
import com.sj4399.pay.settings.widget.UserCenterDialog;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserCenterLogoutTest {
    @Rule
    public final PayGame game = new PayGame();

    @Test
    public void theUserCentresLogoutAsksFirstAndOkLogsTheGameOut() throws Exception {
        game.host.call("init");
        // Logging in, out and in again puts three events before this test's logout, which is why
        // it reads index 3.
        game.logInAfterALogout("jack");
        // The bridge is the object the page sees as settingsObj, so calling it directly acts as
        // the page's script would.
        JsBridge bridge = (JsBridge) shadowOf(game.userCentre()).getJavascriptInterface("settingsObj");
        UserCenterDialog centre = PayGame.dialog(UserCenterDialog.class);

        bridge.doDestoryUser();
        ConfirmDialog confirm = PayGame.dialog(ConfirmDialog.class);
        assertNotNull(PayGame.text(confirm, "您确定注销当前账号吗?"));
        PayGame.press(confirm, "取消");
        game.icon();

        bridge.doDestoryUser();
        PayGame.press(PayGame.dialog(ConfirmDialog.class), "确定");
        JSONObject logout = game.host.event(3);
        assertEquals("logout", logout.getString("callbackType"));
        assertEquals(-3, logout.getInt("code"));
        assertNull(game.host.call("getUser"));
        assertFalse(centre.isShowing());
        // runToEndOfTasks runs everything queued on the main looper, delayed tasks included,
        // before the icon is checked.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        assertNull(FloatWindowManager.floatWindow);
    }
}
