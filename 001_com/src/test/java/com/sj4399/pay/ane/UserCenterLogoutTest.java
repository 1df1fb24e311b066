package com.sj4399.pay.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.sj4399.pay.settings.FloatWindowManager;
import com.sj4399.pay.settings.widget.ConfirmDialog;
import com.sj4399.pay.settings.widget.JsBridge;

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
        game.logInAfterALogout("jack");
        JsBridge bridge = (JsBridge) shadowOf(game.userCentre()).getJavascriptInterface("settingsObj");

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
        assertNull(FloatWindowManager.floatWindow);
    }
}
