/*
 * Carries an order, a user and a result listener to a payment started later. When run, it sends
 * empty message 1 to the owner's main handler and dismisses its loading dialog. Then it calls
 * payWithRecharge with the stored values, all through the owner's api object.
 */
package com.sj4399.pay;

import com.sj4399.pay.model.Order;
import com.sj4399.pay.model.User;
import com.sj4399.pay.wigdet.OnYjPayResultListener;

class PayRunnable implements Runnable {

    final ChargeVerifyCallback owner;
    private final Order order;
    private final OnYjPayResultListener listener;
    private final User user;

    PayRunnable(ChargeVerifyCallback owner, Order order, User user, OnYjPayResultListener listener) {
        this.owner = owner;
        this.order = order;
        this.user = user;
        this.listener = listener;
    }

    @Override
    public void run() {
    	owner.api.mainHandler.sendEmptyMessage(1);
    	owner.api.loadingDialog.dismiss();
    	owner.api.payWithRecharge(
                order,
                user,
                listener);
    }
}
