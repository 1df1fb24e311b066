/*
 * Wraps the login dialog's listener so that every end of a login, completed or cancelled, clears
 * the busy flag and sends message 0 to the main handler after the caller's listener has run.
 */
package com.sj4399.pay;

import com.sj4399.pay.model.User;
import com.sj4399.pay.settings.theme.SettingsPrefs;
import com.sj4399.pay.wigdet.OnYjLoginListener;

class LoginCallbackWrapper implements OnYjLoginListener {
    final YjPaymentApi api;
    private final OnYjLoginListener listener;

    LoginCallbackWrapper(YjPaymentApi api, OnYjLoginListener listener) {
        this.api = api;
        this.listener = listener;
    }

    @Override
    public void onComplete(User user) {
        // Resetting loginIdle before the caller's listener runs lets that listener call openLogin
        // again without hitting the busy check.
        this.api.loginIdle = true;
        // Clearing KEY_IS_CLOSE lets showFloatIconIfNeeded show the floating icon for the new
        // user.
        SettingsPrefs.putBoolean(YjPaymentApi.appContext, SettingsPrefs.KEY_IS_CLOSE, false);
        this.listener.onComplete(user);
        this.api.mainHandler.sendEmptyMessage(0);
    }

    @Override
    public void onCancel() {
        this.api.loginIdle = true;
        if (this.listener != null)
            this.listener.onCancel();
        this.api.mainHandler.sendEmptyMessage(0);
    }
}
