package com.sj4399.pay.wigdet;

import android.app.Dialog;
import android.content.DialogInterface;

/** The network error's "返回游戏": reports a cancel and closes the web dialog and the one that showed the error. */
class NetworkErrorClickListener implements DialogInterface.OnClickListener {
	final WebDialog dialog;
	private final Dialog current;

	NetworkErrorClickListener(WebDialog dialog, Dialog current) {
		this.dialog = dialog;
		this.current = current;
	}

	@Override
	public void onClick(DialogInterface alert, int which) {
		dialog.listener.onCancel();
		dialog.dismiss();
		current.dismiss();
		dialog.errorShown = false;
	}
}
