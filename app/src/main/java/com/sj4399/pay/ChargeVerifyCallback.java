/*
 * Receives the result of loading the channel configuration for a charge and picks how to pay. It
 * posts the chosen task to the UI thread, where the task can dismiss dialogs and open payment
 * screens.
 */
package com.sj4399.pay;

import android.app.Activity;

import com.sj4399.pay.callback.VerifyCallback;
import com.sj4399.pay.model.GameInfo;
import com.sj4399.pay.model.Order;
import com.sj4399.pay.model.User;
import com.sj4399.pay.wigdet.OnYjPayResultListener;

class ChargeVerifyCallback implements VerifyCallback {
    final YjPaymentApi api;
    private final Order order;
    private final User user;
    private final OnYjPayResultListener listener;

    ChargeVerifyCallback(YjPaymentApi api, Order order, User user, OnYjPayResultListener listener) {
        this.api = api;
        this.order = order;
        this.user = user;
        this.listener = listener;
    }

    @Override
    public void onVerified(GameInfo gameInfo) {
        // State 2 pays through the channel with the loaded game info; any other state falls back
        // to the recharge dialog.
        switch (gameInfo.getState()) {
            case 2:

                ((Activity) YjPaymentApi.appContext).runOnUiThread(new VerifiedChargeTask(this, this.order, this.user, gameInfo, this.listener));
                break;
            // The cast needs init to have been given an Activity; any other Context throws
            // ClassCastException here.
            default:
                ((Activity) YjPaymentApi.appContext).runOnUiThread(new LoginChargeTask(this, this.order, this.user, this.listener));
        }
    }

    @Override
    public void onFailed() {
        ((Activity) YjPaymentApi.appContext).runOnUiThread(new FailedChargeTask(this, this.listener));
    }
}
