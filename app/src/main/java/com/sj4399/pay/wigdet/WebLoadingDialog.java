/*
 * Provides the spinner shown over a WebDialog. When the web view has history, the back key only
 * closes the spinner. Otherwise back cancels the whole dialog and notifies its listener.
 */
package com.sj4399.pay.wigdet;

import android.content.Context;
import android.view.KeyEvent;

class WebLoadingDialog extends LoadingDialog {
	final WebDialog owner;

	WebLoadingDialog(WebDialog owner, Context context) {
		super(context);
		this.owner = owner;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && owner.webView.canGoBack()) {			
			if (owner.webView != null) {
				owner.webView.stopLoading();
			}
			this.dismiss();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				&& !owner.webView.canGoBack()) {
			// With no history, back ends the flow: the timer is disarmed, the load is stopped, the
			// listener is told, and the owner closes along with the spinner.
			owner.cancelTimeout();
			if (owner.webView != null) {
				owner.webView.stopLoading();
			}			
			owner.listener.onCancel();
			owner.dismiss();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
