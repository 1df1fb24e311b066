/*
 * Login outcome: onComplete with the signed-in User, or the inherited onCancel.
 */
package com.sj4399.pay.wigdet;

import com.sj4399.pay.model.User;

public interface OnYjLoginListener extends CancelListener {
    void onComplete(User user);
}
