/*
 * Passes the pay dialog's completion and cancellation straight through to the given listener, with
 * the result string unchanged; neither method checks the listener for null.
 */
package com.sj4399.pay;

import com.sj4399.pay.wigdet.OnYjPayResultListener;

class ForwardingPayListener implements OnYjPayResultListener {
    private final OnYjPayResultListener listener;
    final PayManager payManager;

    ForwardingPayListener(PayManager payManager, OnYjPayResultListener listener) {
        this.payManager = payManager;
        this.listener = listener;
    }

    @Override
    public void onComplete(String result) {
        this.listener.onComplete(result);
    }

    @Override
    public void onCancel() {
        this.listener.onCancel();
    }
}
