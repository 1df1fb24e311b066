package com.sj4399.pay.wigdet;

public interface OnYjPayResultListener extends CancelListener {
    /** result: the pay result as JSON text, {"code":N,"result":"..."}. */
    void onComplete(String result);
}
