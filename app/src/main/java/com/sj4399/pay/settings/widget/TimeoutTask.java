/*
 * Timer task for a page-load deadline. It runs on the Timer thread, so for an https URL it posts
 * what 1 to the dialog's handler and stops its own timer; other URLs post nothing.
 */
package com.sj4399.pay.settings.widget;

import android.os.Message;

import java.util.TimerTask;

class TimeoutTask extends TimerTask {
	final BaseDialog dialog;
	private final String url;

	TimeoutTask(BaseDialog dialog,String url) {
		this.dialog = dialog;
		this.url = url;
	}

	@Override
	public void run() {
		if (url.startsWith("https")) {
			Message msg = dialog.handler.obtainMessage();
			msg.what = 1;
			msg.sendToTarget();
			dialog.cancelTimeout();
		}
	}
}
