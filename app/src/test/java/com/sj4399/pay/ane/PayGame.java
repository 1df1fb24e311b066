package com.sj4399.pay.ane;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.sj4399.pay.settings.FloatWindowManager;
import com.sj4399.pay.settings.widget.FloatIconView;
import com.sj4399.pay.settings.widget.FloatItemView;
import com.sj4399.pay.settings.widget.UserCenterDialog;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import air.host.AirHost;
import air.host.Background;
import air.host.LoginPage;

/**
 * A game with the YJPaymentApi extension loaded on its activity, the platform stand-in behind it;
 * when the test ends the game quits, calling destory (which also stops the floating icon's timer).
 */
class PayGame extends ExternalResource {
    Activity activity;
    AirHost host;

    @Override
    protected void before() throws Exception {
        LoginPage.server();
        activity = AirHost.gameInFront();
        host = new AirHost(activity);
        host.load("com.sj4399.pay.ane.YJPaymentApiExtension");
    }

    @Override
    protected void after() {
        host.call("destory");
    }

    /** openLogin with no remembered user, then the page signs userName in; returns the event's data. */
    JSONObject logIn(String userName) throws Exception {
        int before = host.events.size();
        host.call("openLogin");
        LoginPage.signIn(LoginPage.dialog(), userName);
        JSONObject event = host.event(before);
        assertEquals(-1, event.getInt("code"));
        return event.getJSONObject("data");
    }

    /**
     * Logs in, logs out by destoryLogin (which leaves the game's logout listener with the SDK, for
     * later logouts to report to) and logs in again.
     */
    JSONObject logInAfterALogout(String userName) throws Exception {
        logIn(userName);
        host.call("destoryLogin");
        return logIn(userName);
    }

    /** Opens the user centre from the icon's menu; returns its WebView. */
    WebView userCentre() throws Exception {
        menu("个人中心");
        return LoginPage.views(dialog(UserCenterDialog.class).getWindow().getDecorView(), WebView.class).get(0);
    }

    /** The floating icon, once it is on screen. */
    FloatIconView icon() throws Exception {
        Background.runUntil(() -> FloatWindowManager.floatWindow != null && FloatWindowManager.floatWindow.getParent() != null);
        return FloatWindowManager.floatWindow;
    }

    /** A finger put down on the icon at (x, y), moved to (toX, toY) and lifted. */
    void touch(int x, int y, int toX, int toY) throws Exception {
        View icon = icon().getChildAt(0);
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, toY, 0));
        Background.runUntil(() -> true);
    }

    /** The icon's menu window. */
    FloatItemView menu() {
        WindowManager windows = (WindowManager) activity.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (view instanceof FloatItemView) {
                return (FloatItemView) view;
            }
        }
        return null;
    }

    /** Taps the icon unless its menu is open, then the menu's item with this title. */
    void menu(String item) throws Exception {
        if (menu() == null) {
            touch(5, 5, 5, 5);
        }
        for (TextView title : LoginPage.views(menu(), TextView.class)) {
            if (title.getText().toString().equals(item)) {
                ((View) title.getParent()).performClick();
            }
        }
        Background.runUntil(() -> true);
    }

    /** The latest dialog, once shown, as the given type. */
    static <T extends Dialog> T dialog(Class<T> type) throws Exception {
        Background.runUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** The view showing this text in the dialog, or null. */
    static TextView text(Dialog dialog, String text) {
        for (TextView view : LoginPage.views(dialog.getWindow().getDecorView(), TextView.class)) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        return null;
    }

    /** Taps the view showing this text in the dialog. */
    static void press(Dialog dialog, String text) throws Exception {
        text(dialog, text).performClick();
        Background.runUntil(() -> true);
    }

    /** Whether the recharge centre's receiver for pay results is registered. */
    boolean listensForPayResults() {
        for (ShadowApplication.Wrapper receiver : shadowOf(activity.getApplication()).getRegisteredReceivers()) {
            if (receiver.intentFilter.hasAction("com.ftnn.mvcenter.PAY_OVER_ACTION")) {
                return true;
            }
        }
        return false;
    }
}
