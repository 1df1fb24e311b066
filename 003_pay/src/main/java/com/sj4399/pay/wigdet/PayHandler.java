package com.sj4399.pay.wigdet;

import android.os.Handler;
import android.os.Looper;

/** The pay dialog's main-thread handler (handler2), for what its page reports through PayJsBridge. */
class PayHandler extends Handler {
    final PayDialog dialog;

    PayHandler(PayDialog dialog) {
        super(Looper.getMainLooper());
        this.dialog = dialog;
    }
}
