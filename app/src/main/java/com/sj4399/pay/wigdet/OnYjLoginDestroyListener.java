package com.sj4399.pay.wigdet;

public interface OnYjLoginDestroyListener {
    /** The user has been logged out. */
    void onLoginDestory();
}
