package com.sj4399.pay.service;

import android.content.Context;

import com.sj4399.pay.callback.VerifyCallback;

/**
 * Fetches the game's pay settings for charge. The platform request that answers it is not written
 * yet (charge's own work), so every fetch fails, off the main thread as a fetch would.
 */
public class ChannelLoader {
    public static void load(Context context, final VerifyCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onFailed();
            }
        }, "ChannelLoader").start();
    }
}
