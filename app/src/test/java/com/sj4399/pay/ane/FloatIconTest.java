/*
 * Follows the float icon after login. It turns translucent after a few idle seconds, a drag makes
 * it opaque again and saves its place, and a tap opens its menu. The hide item removes the icon
 * until the confirm dialog's cancel puts it back at the saved place. Alpha and position are kept
 * in SettingsPrefs, which the test reads to check the icon.
 */
package com.sj4399.pay.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.sj4399.pay.settings.FloatWindowManager;
import com.sj4399.pay.settings.theme.SettingsPrefs;
import com.sj4399.pay.settings.widget.ConfirmDialog;
import com.sj4399.pay.settings.widget.FloatIconView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FloatIconTest {
    @Rule
    public final PayGame game = new PayGame();

    @Test
    public void afterALoginTheIconShowsTurnsTranslucentMovesToAKeptPlaceAndOpensItsMenu() throws Exception {
        game.host.call("init");
        game.logIn("frank");
        FloatIconView icon = game.icon();
        assertFalse(SettingsPrefs.getBoolean(game.activity, SettingsPrefs.KEY_ICON_ALPHA));
        // Four seconds of looper time with no touch set the alpha flag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(SettingsPrefs.getBoolean(game.activity, SettingsPrefs.KEY_ICON_ALPHA));

        // From (10,10) to (110,210): the saved place is the distance moved, 100 and 200.
        game.touch(10, 10, 110, 210); // a drag
        assertFalse(SettingsPrefs.getBoolean(game.activity, SettingsPrefs.KEY_ICON_ALPHA));
        assertEquals("100", SettingsPrefs.getString(game.activity, "pref_pos_x"));
        assertEquals("200", SettingsPrefs.getString(game.activity, "pref_pos_Y"));
        assertNull(game.menu()); // a drag folds the menu away

        // A touch that starts and ends at the same point counts as a tap.
        game.touch(5, 5, 5, 5); // a tap
        assertEquals(View.VISIBLE, game.menu().getVisibility());

        // The hide menu's cancel shows the icon again, where it was left (the menu may have pushed it aside).
        game.menu("隐藏图标");
        assertNull(icon.getParent());
        PayGame.press(PayGame.dialog(ConfirmDialog.class), "取消");
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) game.icon().getLayoutParams();
        assertEquals(SettingsPrefs.getString(game.activity, "pref_pos_x"), String.valueOf(at.x));
        assertEquals("200", String.valueOf(at.y));
        // The icon shown again is the same view object, not a new one.
        assertTrue(FloatWindowManager.floatWindow == icon);
    }
}
