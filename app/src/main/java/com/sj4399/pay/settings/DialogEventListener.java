package com.sj4399.pay.settings;

/** The two buttons of a ConfirmDialog. */
public interface DialogEventListener {
	void onConfirm();

	void onCancel();
}
