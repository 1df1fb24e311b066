/*
 * Close-button handler for the login dialog: it reports cancellation to the login listener, then
 * dismisses the dialog.
 */
package com.sj4399.pay.wigdet;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final YjLoginDialog owner;

    CancelClickListener(YjLoginDialog yjLoginDialog) {
        this.owner = yjLoginDialog;
    }

    @Override
    public void onClick(View view) {
        owner.loginListener.onCancel();
        owner.dismiss();
    }
}
