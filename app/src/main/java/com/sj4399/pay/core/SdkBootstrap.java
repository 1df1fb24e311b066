package com.sj4399.pay.core;

import android.content.Context;

/**
 * The SDK's one-time set-up, called from init. Its callers say nothing of what it sets up (the
 * context that resource names resolve in is YjPaymentApi's), so it does nothing.
 */
public class SdkBootstrap {
    public static void start(Context context) {
    }
}
