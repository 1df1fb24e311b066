/*
 * Handles what 1 from TimeoutTask on the thread that created the dialog, where views may be
 * touched: it stops loading, hides the spinner, cancels the timer and shows the network alert.
 */
package com.sj4399.pay.settings.widget;

import android.os.Handler;
import android.os.Message;

class DialogHandler extends Handler {
	final BaseDialog dialog;
	
	
	DialogHandler(BaseDialog dialog){
		this.dialog = dialog;
		
	}
	
	@Override
	public void handleMessage(Message msg) {
		int what = msg.what;
		switch (what) {
		case 1:
			//显示网络异常
			dialog.webView.stopLoading();
			dialog.loadingDialog.dismiss();
			dialog.cancelTimeout();
			dialog.showNetworkError(dialog);
			
			break;

		default:
			break;
		}
	}
}
