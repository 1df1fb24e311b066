package com.sj4399.pay.internal;

import android.content.Context;

/**
 * The start-up work init hands to the background (SdkUtils.runInBackground). Its callers say
 * nothing of what that work is, so it does nothing.
 */
public class BackgroundTask implements Runnable {
    public BackgroundTask(Context context) {
    }

    @Override
    public void run() {
    }
}
