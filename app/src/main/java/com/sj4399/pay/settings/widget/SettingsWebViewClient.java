/*
 * Drives a BaseDialog's spinner, timeout and error alert from WebView page events. A page start
 * shows the spinner and arms the timeout. A finish hides the spinner, cancels the timeout and may
 * reveal the close button. Lost network or a failed load stops the page and shows the alert.
 */
package com.sj4399.pay.settings.widget;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sj4399.pay.internal.SdkUtils;

public class SettingsWebViewClient extends WebViewClient {

	final BaseDialog dialog;
	
	protected SettingsWebViewClient(BaseDialog dialog) {
		this.dialog = dialog;
	}
	
	
	@Override
	public void onLoadResource(WebView view, String url) {
		Log.w("BaseDialog", "onLoadResource urlxxxx="+url);
		//判断网络是否有效
		if(!SdkUtils.isNetworkAvailable(dialog.getContext())){
			if(this.dialog.webView != null){
				this.dialog.webView.stopLoading();
			}
			
			this.dialog.showNetworkError(dialog);
			return;
		}
	}
	
	
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		
		if(!dialog.loadingDialog.isShowing()){
			dialog.loadingDialog.show();
		}
		
		Log.w("BaseDialog", "urlxxxx="+url);
		
		// Ignored while an earlier timeout is pending, so redirects keep the first deadline.
		dialog.startTimeout(url);
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Log.w("BaseDialog", "shouldOverrideUrlLoading="+url);
		return super.shouldOverrideUrlLoading(view, url);
	}
	

	@Override
	public void onPageFinished(WebView view, String url) {
		if(dialog.loadingDialog.isShowing()){
			dialog.loadingDialog.dismiss();
		}
		
		if(dialog.showTitleBar && !dialog.closeButton.isShown()){
			dialog.closeButton.setVisibility(View.VISIBLE);
		}
		
		dialog.cancelTimeout();
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		
		Log.i("BaseDialog", "xxx="+errorCode+":"+description);
		// Replaces the failed page with the blank errorHtml before the alert appears.
		view.loadDataWithBaseURL(null, dialog.errorHtml, "text/html", "UTF-8", null);
		dialog.showNetworkError(dialog);
	}
	
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		// 证书无效时不继续加载
		handler.cancel();
	}
}
