/*
 * Translates the recharge center's finish codes into this SDK's JSON result codes for the pay
 * listener.
 */
package com.sj4399.pay;

import cn.m4399.recharge.mvcenter.RechargeCenter;

import com.sj4399.pay.wigdet.OnYjPayResultListener;

class PayFinishedAdapter implements RechargeCenter.OnPayFinishedListener {
    private final OnYjPayResultListener listener;
    final PayManager payManager;

    PayFinishedAdapter(PayManager payManager, OnYjPayResultListener listener) {
        this.payManager = payManager;
        this.listener = listener;
    }

    public void onPayFinished(boolean hasPaid, int code, String msg) {
        // 9000 gives 10000, 9001 and 9002 give 30001 and 30002 carrying the center's message, 6001
        // is a cancel, 3002, 3004 and 7003 give 20002, and any other code gives 10001; hasPaid is
        // not consulted.
        switch (code) {
            case 9000:
                this.listener.onComplete(this.payManager.buildResultJson(10000, ""));
                break;
            case 9001:
                this.listener.onComplete(this.payManager.buildResultJson(30001, msg));
                break;
            case 9002:
                this.listener.onComplete(this.payManager.buildResultJson(30002, msg));
                break;
            case 6001:
                this.listener.onCancel();
                break;
            case 3002:
            case 3004:
            case 7003:
                this.listener.onComplete(this.payManager.buildResultJson(20002, ""));
                break;
            default:
                this.listener.onComplete(this.payManager.buildResultJson(10001, ""));
        }
    }
}
