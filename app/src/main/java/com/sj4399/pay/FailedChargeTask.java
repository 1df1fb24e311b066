/*
 * Runs on the UI thread when the channel configuration fails to load: it closes the loading dialog
 * and reports result code 20001 with an empty message.
 */
package com.sj4399.pay;

import com.sj4399.pay.wigdet.OnYjPayResultListener;

class FailedChargeTask implements Runnable {
    final ChargeVerifyCallback parent;
    private final OnYjPayResultListener listener;

    FailedChargeTask(ChargeVerifyCallback parent, OnYjPayResultListener listener) {
        this.parent = parent;
        this.listener = listener;
    }

    @Override
    public void run() {
        this.parent.api.loadingDialog.dismiss();
        this.listener.onComplete(this.parent.api.payManager.buildResultJson(20001, ""));
    }
}
