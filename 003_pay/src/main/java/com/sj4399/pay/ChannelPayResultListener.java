package com.sj4399.pay;

import com.sj4399.pay.wigdet.OnYjPayResultListener;

/** Hands the recharge centre's result to the game's listener. */
class ChannelPayResultListener implements OnYjPayResultListener {
    private final OnYjPayResultListener listener;

    ChannelPayResultListener(YjPaymentApi api, OnYjPayResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onComplete(String result) {
        listener.onComplete(result);
    }

    @Override
    public void onCancel() {
        listener.onCancel();
    }
}
