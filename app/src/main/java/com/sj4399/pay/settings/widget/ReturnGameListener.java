/*
 * Button handler for the network alert: it reports -300005, closes the web dialog and the dialog
 * given at construction, then clears errorShown so a later failure can raise the alert again.
 */
package com.sj4399.pay.settings.widget;

import android.app.Dialog;
import android.content.DialogInterface;

class ReturnGameListener implements DialogInterface.OnClickListener {
	final BaseDialog dialog;

	private final Dialog dialogToDismiss;

	ReturnGameListener(BaseDialog dialog, Dialog dialogToDismiss) {
		this.dialog = dialog;
		this.dialogToDismiss = dialogToDismiss;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.dialog.listener.onResult(-300005);
		this.dialog.dismiss();
		dialogToDismiss.dismiss();
		this.dialog.errorShown = false;

	}

}
