package com.sj4399.pay.settings.widget;

import com.sj4399.pay.settings.DialogEventListener;

/** After a password change the user is logged out; the OK button closes the user centre. */
class PasswordChangedCallback implements DialogEventListener {
	final UserCenterWebViewClient client;

	PasswordChangedCallback(UserCenterWebViewClient client, ConfirmDialog dialog) {
		this.client = client;
	}

	@Override
	public void onConfirm() {
		client.userCenterDialog.dismiss();
	}

	@Override
	public void onCancel() {
		client.userCenterDialog.dismiss();
	}
}
