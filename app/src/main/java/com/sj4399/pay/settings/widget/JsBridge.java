/*
 * Receives calls from page scripts as the settingsObj object. The WebView makes these calls on its
 * own background thread, so close posts to the dialog's handler before it touches views.
 */
package com.sj4399.pay.settings.widget;

import android.webkit.JavascriptInterface;

public class JsBridge {
	
	final BaseDialog dialog;
	
	
	public JsBridge(BaseDialog dialog){
		this.dialog = dialog;
	}
	
	@JavascriptInterface
	public void close(){
		// The page's own close: as the dialog's close button, on the dialog's thread.
		dialog.handler.post(new Runnable() {
			@Override
			public void run() {
				dialog.closeButton.performClick();
			}
		});
	}
	
	@JavascriptInterface
	public void doChangePwd(){
		dialog.currentPage = "doChangePwd";
	}
	
	@JavascriptInterface
	public void doBoundPhone(){
		dialog.currentPage = "doBoundPhone";
	}
	
	@JavascriptInterface
	public void alreadyBound(){
		// Passes the page's result code on to the listener, skipping it when none is set; the
		// listener then runs on the bridge thread.
		if(dialog.listener != null){
			dialog.listener.onResult(-300004);
		}
	}
	
	
	@JavascriptInterface
    public void doDestoryUser() { 
		if(dialog.listener != null){
			dialog.listener.onResult(-300003);
		}
    }
	
}
