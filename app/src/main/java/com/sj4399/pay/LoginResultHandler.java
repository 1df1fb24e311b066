/*
 * Handles the token check that openLogin runs for a saved session. Every status first clears the
 * busy flag and hides the auto-login dialog. Status 0 completes the login with the stored user, 1
 * reports cancellation, and 2 logs out and opens login again.
 */
package com.sj4399.pay;

import com.sj4399.pay.internal.SdkUtils;
import com.sj4399.pay.model.SessionManager;
import com.sj4399.pay.analytics.AnalyticsTracker;
import com.sj4399.pay.settings.theme.SettingsPrefs;
import com.sj4399.pay.wigdet.OnYjLoginListener;
import com.sj4399.pay.wigdet.StatusListener;

class LoginResultHandler implements StatusListener {
    final YjPaymentApi api;
    private final OnYjLoginListener listener;

    LoginResultHandler(YjPaymentApi api, OnYjLoginListener listener) {
        this.api = api;
        this.listener = listener;
    }

    @Override
    public void onStatus(int status) {
        this.api.loginIdle = true;
        this.api.autoLoginDialog.dismiss();
        // Any other status does only the reset above, and the listener is never called.
        switch (status) {
            case 0:// 成功
                this.listener.onComplete(this.api.getUser());
                SettingsPrefs.putBoolean(this.api.appContext, SettingsPrefs.KEY_IS_CLOSE, false);
                this.api.mainHandler.sendEmptyMessage(0);
                AnalyticsTracker.trackLogin(YjPaymentApi.appContext, 0, this.api.getUser().getUid());
                break;
            case 1://失败
                SdkUtils.showToast(this.api.appContext, "");
                this.listener.onCancel();
                break;
            case 2://重新登录
                SessionManager.getInstance().logout();
                SdkUtils.showToast(this.api.appContext, "");
                // loginIdle was set true above, so openLogin passes its busy check instead of
                // showing the busy toast.
                this.api.openLogin(this.listener);
        }
    }
}
