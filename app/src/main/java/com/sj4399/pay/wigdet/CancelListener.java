package com.sj4399.pay.wigdet;

/** What a web dialog tells its caller when the user leaves it (back, close or the network error's return). */
public interface CancelListener {
    void onCancel();
}
