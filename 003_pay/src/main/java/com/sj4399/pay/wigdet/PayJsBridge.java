package com.sj4399.pay.wigdet;

import android.webkit.JavascriptInterface;

/**
 * The pay page's JavaScript object local_obj. The page reports the pay's result with its code
 * (10000 when paid) and data; the result goes to the dialog on the main thread (handler2).
 */
class PayJsBridge {
    final PayDialog dialog;

    PayJsBridge(PayDialog dialog) {
        this.dialog = dialog;
    }

    @JavascriptInterface
    public void payResult(int code, String data) {
        dialog.sendMessage(dialog.handler2, code == 10000 ? 1 : 0, dialog.buildResultJson(code, data));
    }
}
