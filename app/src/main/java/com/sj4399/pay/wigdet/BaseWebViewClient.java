/*
 * Drives a WebDialog's shared widgets from page events. Page start shows the loading spinner and
 * arms the timeout. Page finish hides the spinner, reveals the close button and disarms the
 * timeout. Lost network and load errors raise the dialog's one-time network alert.
 */
package com.sj4399.pay.wigdet;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sj4399.pay.internal.SdkUtils;

public class BaseWebViewClient extends WebViewClient {
	final WebDialog dialog;

	protected BaseWebViewClient(WebDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		// This runs for every resource, so a connection lost partway through a page stops the load
		// at once.
		if (!SdkUtils.isNetworkAvailable(dialog.getContext())) {
			if (dialog.webView != null) {
				dialog.webView.stopLoading();
			}
			dialog.showNetworkError(dialog);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (dialog.loadingDialog.isShowing()) {
			dialog.loadingDialog.dismiss();
		}

		if (!dialog.closeButton.isShown()) {
			dialog.closeButton.setVisibility(View.VISIBLE);
		}

		dialog.cancelTimeout();
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (!dialog.loadingDialog.isShowing()) {
			dialog.loadingDialog.show();
		}
		dialog.startTimeout(url);
	}

	@Override
	public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
		// Replaces the failed page with blank HTML before the alert appears.
		dialog.webView.loadDataWithBaseURL(null, dialog.emptyHtml, "text/html", "UTF-8", null);

		dialog.showNetworkError(dialog);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		// Any certificate error aborts the load instead of proceeding.
		handler.cancel();
	}

}
