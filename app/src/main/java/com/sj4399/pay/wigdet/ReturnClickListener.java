/*
 * Button handler for the network-error alert. It reports cancellation and dismisses the web dialog
 * and the given dialog. It then clears networkAlertShown so a later failure can show the alert
 * again.
 */
package com.sj4399.pay.wigdet;

import android.app.Dialog;
import android.content.DialogInterface;

class ReturnClickListener implements DialogInterface.OnClickListener {
    final BaseWebDialog owner;
    private final Dialog dialog;

    ReturnClickListener(BaseWebDialog baseWebDialog, Dialog dialog) {
        this.owner = baseWebDialog;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        owner.listener.onCancel();
        owner.dismiss();
        dialog.dismiss();
        owner.networkAlertShown = false;
    }
}
