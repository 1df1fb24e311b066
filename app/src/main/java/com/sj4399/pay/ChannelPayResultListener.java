package com.sj4399.pay;

import com.sj4399.pay.wigdet.OnYjPayResultListener;

/**
 * Hands the recharge centre's result to the game's listener. charge hid the floating icon (message
 * 1); once the pay is over it is shown again (message 0).
 */
class ChannelPayResultListener implements OnYjPayResultListener {
    private final YjPaymentApi api;
    private final OnYjPayResultListener listener;

    ChannelPayResultListener(YjPaymentApi api, OnYjPayResultListener listener) {
        this.api = api;
        this.listener = listener;
    }

    @Override
    public void onComplete(String result) {
        api.mainHandler.sendEmptyMessage(0);
        listener.onComplete(result);
    }

    @Override
    public void onCancel() {
        api.mainHandler.sendEmptyMessage(0);
        listener.onCancel();
    }
}
