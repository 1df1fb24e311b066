package com.sj4399.pay.wigdet;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The pay dialog's main-thread handler (payHandler) for what its page reports through PayJsBridge:
 * message 1, a paid order, becomes the result that closing the dialog reports (finishPay); without
 * it closing reports a cancel.
 */
class PayHandler extends Handler {
    final PayDialog dialog;

    PayHandler(PayDialog dialog) {
        super(Looper.getMainLooper());
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            dialog.paySucceeded = true;
            dialog.payResult = (String) msg.obj;
        }
    }
}
