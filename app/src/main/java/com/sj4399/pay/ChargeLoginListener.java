/*
 * Bridges a login started by charge back into payment. A finished login resumes the charge for the
 * same order with the new user, and a cancelled one reports cancellation to the pay listener.
 */
package com.sj4399.pay;

import com.sj4399.pay.model.Order;
import com.sj4399.pay.model.User;
import com.sj4399.pay.wigdet.OnYjLoginListener;
import com.sj4399.pay.wigdet.OnYjPayResultListener;

class ChargeLoginListener implements OnYjLoginListener {
    final YjPaymentApi api;
    private final OnYjPayResultListener listener;
    private final Order order;

    ChargeLoginListener(YjPaymentApi api, OnYjPayResultListener listener, Order order) {
        this.api = api;
        this.listener = listener;
        this.order = order;
    }

    @Override
    public void onCancel() {
        // Cancel tolerates a null pay listener.
        if (this.listener != null)
            this.listener.onCancel();
    }

    @Override
    public void onComplete(User user) {
        this.api.chargeWithUser(this.order, this.listener, user);
    }
}
