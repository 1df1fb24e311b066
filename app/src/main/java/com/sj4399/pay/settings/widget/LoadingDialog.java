/*
 * Spinner shown over the web dialog while pages load, with back-key handling tied to the web
 * view's history.
 */
package com.sj4399.pay.settings.widget;

import android.content.Context;
import android.view.KeyEvent;

class LoadingDialog extends com.sj4399.pay.wigdet.LoadingDialog{
	
	final BaseDialog dialog;
	
	LoadingDialog(BaseDialog dialog, Context context){
		super(context);
		this.dialog = dialog;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && dialog.webView.canGoBack()) {
			if (dialog.webView != null) {
				dialog.webView.stopLoading();
			}
			// With history, back only stops the load and hides the spinner; the web dialog stays
			// open.
			dismiss();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK && !dialog.webView.canGoBack()){
			dialog.listener.onResult(-300005);
			if (dialog.webView != null) {
				dialog.webView.stopLoading();
				dialog.webView = null;
			}
			dialog.cancelTimeout();
			// Without history, the whole web dialog closes after the code is reported, and
			// BaseDialog.dismiss also hides this spinner.
			dialog.dismiss();
			
			return true;
		}else if(keyCode == KeyEvent.KEYCODE_SEARCH){
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
}
