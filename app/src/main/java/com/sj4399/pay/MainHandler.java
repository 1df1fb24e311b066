package com.sj4399.pay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sj4399.pay.settings.FloatWindowManager;

/**
 * The floating icon's messages, on the main thread: 0 (a login has ended) shows it when a user is
 * in and the icon is not closed; 1 (a login or pay page opens) hides it.
 */
class MainHandler extends Handler {
    private final YjPaymentApi api;

    MainHandler(YjPaymentApi api) {
        super(Looper.getMainLooper());
        this.api = api;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                api.showFloatIconIfNeeded();
                break;
            case 1:
                FloatWindowManager.getInstance(YjPaymentApi.appContext).closeFloatWindow();
                break;
        }
    }
}
