package com.sj4399.pay.wigdet;

import android.view.View;

/** The login dialog's close button: the login is cancelled. */
class LoginCloseClickListener implements View.OnClickListener {
	final LoginDialog dialog;

	LoginCloseClickListener(LoginDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.loginListener.onCancel();
		dialog.dismiss();
	}
}
