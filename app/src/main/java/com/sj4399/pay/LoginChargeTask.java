/*
 * Runs on the UI thread when the configuration state is anything but 2: sends message 1, closes
 * the loading dialog and opens the recharge dialog for the order.
 */
package com.sj4399.pay;

import com.sj4399.pay.model.Order;
import com.sj4399.pay.model.User;
import com.sj4399.pay.wigdet.OnYjPayResultListener;

class LoginChargeTask implements Runnable {
    final ChargeVerifyCallback parent;
    private final Order order;
    private final User user;
    private final OnYjPayResultListener listener;

    LoginChargeTask(ChargeVerifyCallback parent, Order order, User user, OnYjPayResultListener listener) {
        this.parent = parent;
        this.order = order;
        this.user = user;
        this.listener = listener;
    }

    @Override
    public void run() {
        this.parent.api.mainHandler.sendEmptyMessage(1);
        this.parent.api.loadingDialog.dismiss();
        // payWithRecharge sends message 1 again itself.
        this.parent.api.payWithRecharge(this.order, this.user, this.listener);
    }
}
