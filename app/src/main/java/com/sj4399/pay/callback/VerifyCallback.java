package com.sj4399.pay.callback;

import com.sj4399.pay.model.GameInfo;

/** The answer to ChannelLoader.load, off the main thread: the game's pay settings, or a failed fetch. */
public interface VerifyCallback {
    void onVerified(GameInfo gameInfo);

    void onFailed();
}
