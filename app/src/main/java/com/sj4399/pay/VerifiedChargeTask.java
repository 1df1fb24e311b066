/*
 * Runs on the UI thread when the configuration state is 2. It sends message 1, closes the loading
 * dialog and hands the order, user and loaded game info to payWithChannel, which pays through the
 * recharge center.
 */
package com.sj4399.pay;

import com.sj4399.pay.model.GameInfo;
import com.sj4399.pay.model.Order;
import com.sj4399.pay.model.User;
import com.sj4399.pay.wigdet.OnYjPayResultListener;

class VerifiedChargeTask implements Runnable {
    final ChargeVerifyCallback parent;
    private final Order order;
    private final User user;
    /**
     * The GameInfo from the verification supplies the game and currency settings used for payment.
     */
    private final GameInfo result;
    private final OnYjPayResultListener listener;

    VerifiedChargeTask(ChargeVerifyCallback parent, Order order, User user, GameInfo result, OnYjPayResultListener listener) {
        this.parent = parent;
        this.order = order;
        this.user = user;
        this.result = result;
        this.listener = listener;
    }

    @Override
    public void run() {
        this.parent.api.mainHandler.sendEmptyMessage(1);
        this.parent.api.loadingDialog.dismiss();
        this.parent.api.payWithChannel(this.order, this.user, result, this.listener);
    }
}
