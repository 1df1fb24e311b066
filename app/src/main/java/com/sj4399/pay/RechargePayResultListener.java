package com.sj4399.pay;

import com.sj4399.pay.wigdet.OnYjPayResultListener;

/** Hands the web pay dialog's result to the game's listener, as ChannelPayResultListener does. */
class RechargePayResultListener extends ChannelPayResultListener {
    RechargePayResultListener(YjPaymentApi api, OnYjPayResultListener listener) {
        super(api, listener);
    }
}
