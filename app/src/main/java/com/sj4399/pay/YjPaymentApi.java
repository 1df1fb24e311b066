/*
 * Singleton entry point for login and payment. init stores the context in a static field and
 * builds the PayManager and dialogs, so it must run before any other call. openLogin re-verifies a
 * saved session or opens the login dialog, with loginIdle blocking a second login while one is
 * running. charge validates the order, logs in first if there is no user, then loads the channel
 * configuration and continues in ChargeVerifyCallback, which chooses between channel payment and
 * the recharge dialog.
 */
package com.sj4399.pay;

import android.content.Context;
import android.os.Handler;

import com.sj4399.pay.core.SdkBootstrap;
import com.sj4399.pay.internal.SdkUtils;
import com.sj4399.pay.model.GameInfo;
import com.sj4399.pay.model.Order;
import com.sj4399.pay.model.SessionManager;
import com.sj4399.pay.model.User;
import com.sj4399.pay.service.ChannelLoader;
import com.sj4399.pay.settings.FloatWindowManager;
import com.sj4399.pay.settings.theme.SettingsPrefs;
import com.sj4399.pay.wigdet.LoadingDialog;
import com.sj4399.pay.wigdet.OnYjLoginDestroyListener;
import com.sj4399.pay.wigdet.OnYjLoginListener;
import com.sj4399.pay.wigdet.OnYjPayResultListener;
import com.sj4399.pay.wigdet.ToastDialog;
import com.sj4399.pay.wigdet.YjLoginDialog;

public class YjPaymentApi {
    /**
     * Static so the callback and task classes can reach it through the class; the casts in
     * ChargeVerifyCallback need it to be an Activity.
     */
    static Context appContext;
    /**
     * False from the start of a login until LoginCallbackWrapper or LoginResultHandler sees that
     * login end.
     */
    boolean loginIdle = true;
    Handler mainHandler = new MainHandler(this);
    LoadingDialog loadingDialog;
    PayManager payManager;
    ToastDialog autoLoginDialog;
    private YjLoginDialog loginDialog;
    private static YjPaymentApi instance;


    private YjPaymentApi() {
    }

    public static YjPaymentApi getInstance() {

        // Created on the first call, with no locking.
        if (instance == null) {
            instance = new YjPaymentApi();
        }
        return instance;
    }

    public void init(final Context context) {
        appContext = context;
        this.payManager = new PayManager(appContext);
        SessionManager.getInstance().init(context);
        SdkBootstrap.start(context);
        initDialogs();
        SdkUtils.runInBackground(context);
    }

    private void initDialogs() {
        autoLoginDialog = new ToastDialog(appContext);
        autoLoginDialog.setMessage("正在自动登录中...");
        loadingDialog = new LoadingDialog(appContext);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setMessage("正在加载配置...");
    }

    public void openLogin(OnYjLoginListener listener) {
        // Without a network the method shows a toast and returns without calling the listener.
        if (!SdkUtils.isNetworkAvailable(appContext)) {
            SdkUtils.showToast(appContext, "网络异常,请检查网络!");
            return;
        }
        if (!this.loginIdle) {
            SdkUtils.showToast(appContext, "正在登录中,不要着急哦...");
            return;
        }
        // A saved user is checked through verifyToken while the auto-login dialog is up;
        // LoginResultHandler finishes the flow.
        if (getUser() != null) {
            if (this.loginIdle)
                this.loginIdle = false;
            autoLoginDialog.show();
            SessionManager.getInstance().verifyToken(new LoginResultHandler(this, listener));
            return;
        }
        startLogin(listener);
    }

    public void destoryLogin(OnYjLoginDestroyListener listener) {
        FloatWindowManager.getInstance(appContext).destroy();
        // A null listener leaves any destroy listener set earlier in place.
        if (listener != null) {
            SessionManager.getInstance().setDestroyListener(listener);
        }
        SessionManager.getInstance().logout();
    }


    public void charge(Order order, OnYjPayResultListener listener) {
        if (!SdkUtils.isNetworkAvailable(appContext)) {
            SdkUtils.showToast(appContext, "网络异常,请检查网络!");
            return;
        }
        this.mainHandler.sendEmptyMessage(1);
        // validateOrder returns true on rejection, and then the listener is never called.
        if (validateOrder(order)) {
            return;
        }
        // Without a user the charge waits for login, and ChargeLoginListener resumes it with the
        // new user.
        if (getUser() == null) {
            this.startLogin(new ChargeLoginListener(this, listener, order));
        } else {
            this.chargeWithUser(order, listener, getUser());
        }
    }

    private void startLogin(OnYjLoginListener listener) {
        this.mainHandler.sendEmptyMessage(1);
        // If a login is already running, no dialog opens and this listener is not attached, so it
        // will not be called.
        if (this.loginIdle) {
            this.loginIdle = false;
            this.loginDialog = new YjLoginDialog(appContext, new LoginCallbackWrapper(this, listener));
            this.loginDialog.show();
        }
    }

    public User getUser() {
        return SessionManager.getInstance().getUser();
    }

    void chargeWithUser(Order order, OnYjPayResultListener listener, User user) {
        // The loading dialog stays up until one of the three tasks posted by ChargeVerifyCallback
        // dismisses it.
        this.loadingDialog.show();
        ChannelLoader.load(appContext, new ChargeVerifyCallback(this, order, user, listener));
    }

    final void payWithChannel(Order order, User user, GameInfo gameInfo, OnYjPayResultListener listener) {
        // 使用充值方案生成新订单
        this.payManager.payWithChannel(order, user, gameInfo, new ChannelPayResultListener(this, listener));
    }

    /**
     * 配置加载完成后调用此方法, 获取订单
     */
    void payWithRecharge(Order order, User user, OnYjPayResultListener listener) {
        this.mainHandler.sendEmptyMessage(1);
        payManager.showRechargeDialog(order, user, new RechargePayResultListener(this, listener));
    }

    /**
     * Returns true when the order is rejected, after a toast; false means it may be paid. The
     * rules are: non-null, amount > 0, a non-blank mark, and a mark passing isValidUsername.
     */
    private boolean validateOrder(Order order) {
        if (order == null) {
            SdkUtils.showToast(appContext, "Order不能为null!");
            return true;
        }
        if (order.getAmount() <= 0) {
            SdkUtils.showToast(appContext, "充值金额必须大于0");
            return true;
        }
        if (order.getMark() == null || order.getMark().trim().equals("")) {
            SdkUtils.showToast(appContext, "mark不能为空");
            return true;
        }
        if ((!order.getMark().equals("")) && order.getMark() != null) {

            if (!SdkUtils.isValidUsername(order.getMark())) {
                SdkUtils.showToast(appContext, "mark只能有数字与字母组成,且长度不超过35");
                return true;
            }

        }
        return false;
    }

    public void destory() {
        FloatWindowManager.getInstance(appContext).destroy();
        // release finalizes the RechargeCenter, but payManager itself is kept.
        this.payManager.release();
        if ((this.loginDialog != null) && (this.loginDialog.isShowing())) {
            this.loginDialog.dismiss();
        }
    }

    final void showFloatIconIfNeeded() {
        // The icon appears only with a logged-in user whose KEY_IS_CLOSE flag is false, a flag
        // both login paths write.
        if ((SessionManager.getInstance().getUser() != null)
                && (!SettingsPrefs.getBoolean(appContext, SettingsPrefs.KEY_IS_CLOSE)))
            FloatWindowManager.getInstance(appContext).show();
    }

    public static Context getContext() {
        return appContext;
    }

}
