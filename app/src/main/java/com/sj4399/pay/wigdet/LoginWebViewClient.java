/*
 * Adds login handling to the base page events. It flags the registration page and catches the
 * login-result URL at page start, which finishes the login and closes the dialog. It also opens
 * sms: links outside the WebView.
 */
package com.sj4399.pay.wigdet;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;

class LoginWebViewClient extends BaseWebViewClient {
	final LoginDialog loginDialog;

	LoginWebViewClient(LoginDialog loginDialog) {
		super(loginDialog);
		this.loginDialog = loginDialog;
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// The base call shows the spinner and arms the timeout before the URL is examined.
		super.onPageStarted(view, url, favicon);
		if (url.endsWith("registerAndAuthorize.do"))
			loginDialog.registerState = 1;
		if (url.startsWith("http://www.gamecenter.example/?")) {
			// The prefix is stripped here, so the replace inside handleLoginResult finds nothing
			// more to remove.
			loginDialog.handleLoginResult(url.replace("http://www.gamecenter.example/?", ""));

			if (loginDialog.loadingDialog.isShowing()) {
				loginDialog.loadingDialog.dismiss();
			}

			if (loginDialog.webView != null) {
				loginDialog.webView.stopLoading();
			}
			loginDialog.dismiss();
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// 如果是短信链接，则启动Activity，否则让容器自己处理
		if (url.startsWith("sms:")) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			try {
				loginDialog.context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
			}
			// Returning true keeps the WebView from loading the sms: link, even when no app can
			// handle it.
			return true;
		}
		return super.shouldOverrideUrlLoading(view, url);
	}

}
