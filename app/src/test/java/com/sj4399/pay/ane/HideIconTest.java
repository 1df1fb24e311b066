/*
 * Walks through the icon menu's hide option. It opens a confirm dialog whose OK button is white
 * and turns 0xFFF9F9F9 when pressed. Cancel keeps the icon, while OK removes it and saves the
 * close flag in SettingsPrefs. The icon stays gone through five seconds of main-thread timers, and
 * the next login shows it again and clears the flag.
 */
package com.sj4399.pay.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.Button;

import com.sj4399.pay.settings.FloatWindowManager;
import com.sj4399.pay.settings.theme.SettingsPrefs;
import com.sj4399.pay.settings.widget.ConfirmDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import air.host.LoginPage;

@RunWith(RobolectricTestRunner.class)
public class HideIconTest {
    @Rule
    public final PayGame game = new PayGame();

    @Test
    public void aHiddenIconStaysHiddenUntilTheNextLogin() throws Exception {
        game.host.call("init");
        game.logIn("iris");

        game.menu("隐藏图标");
        ConfirmDialog confirm = PayGame.dialog(ConfirmDialog.class);
        assertNotNull(PayGame.text(confirm, "是否关闭悬浮图标?"));
        Button ok = LoginPage.views(confirm.getWindow().getDecorView(), Button.class).get(0);
        Drawable states = ok.getBackground();
        // The background is a state list: setState picks the drawable for enabled, then for
        // enabled plus pressed, and getCurrent returns that pick.
        states.setState(new int[] {android.R.attr.state_enabled});
        assertEquals(0xFFFFFFFF, ((ColorDrawable) states.getCurrent()).getColor());
        states.setState(new int[] {android.R.attr.state_enabled, android.R.attr.state_pressed});
        assertEquals(0xFFF9F9F9, ((ColorDrawable) states.getCurrent()).getColor());
        PayGame.press(confirm, "取消");
        game.icon();

        game.menu("隐藏图标");
        PayGame.press(PayGame.dialog(ConfirmDialog.class), "确定");
        assertNull(FloatWindowManager.floatWindow);
        assertTrue(SettingsPrefs.getBoolean(game.activity, SettingsPrefs.KEY_IS_CLOSE));
        // Running five seconds of delayed main-thread work shows that no pending task brings the
        // icon back on its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(FloatWindowManager.floatWindow);

        game.host.call("openLogin"); // the remembered user logs in again
        // Index 1, because the first login's event is at 0, so this is the re-login's event.
        game.host.event(1);
        game.icon();
        assertFalse(SettingsPrefs.getBoolean(game.activity, SettingsPrefs.KEY_IS_CLOSE));
    }
}
