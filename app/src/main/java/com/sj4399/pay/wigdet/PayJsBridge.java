package com.sj4399.pay.wigdet;

import android.webkit.JavascriptInterface;

/**
 * The pay page's JavaScript object local_obj. The page reports the pay's result with its code
 * (10000 when paid) and data; a paid result goes to the dialog on the main thread (payHandler), any
 * other leaves the pay unpaid.
 */
class PayJsBridge {
    final PayDialog dialog;

    PayJsBridge(PayDialog dialog) {
        this.dialog = dialog;
    }

    @JavascriptInterface
    public void payResult(int code, String data) {
        if (code == 10000) {
            dialog.sendMessage(dialog.payHandler, 1, dialog.buildResultJson(code, data));
        }
    }
}
