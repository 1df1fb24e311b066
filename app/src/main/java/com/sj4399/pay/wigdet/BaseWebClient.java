/*
 * Shared WebViewClient that drives the owning BaseWebDialog's page-load UI. Each page start shows
 * the loading overlay and arms the owner's timeout. Each page finish hides the overlay, reveals
 * the close button and disarms the timeout. Losing the network during a resource load, or any load
 * error, raises the owner's single network alert; a load error first replaces the page with the
 * owner's blank HTML.
 */
package com.sj4399.pay.wigdet;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sj4399.pay.internal.SdkUtils;

public class BaseWebClient extends WebViewClient {

    final BaseWebDialog owner;

    protected BaseWebClient(BaseWebDialog baseWebDialog) {
        super();
        this.owner = baseWebDialog;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        if (!SdkUtils.isNetworkAvailable(owner.getContext())) {
            if (owner.webView != null) owner.webView.stopLoading();
            owner.showNetworkError(owner);
        }
    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (!owner.loadingDialog.isShowing()) {
            owner.loadingDialog.show();
        }
        // startTimeout does nothing while a timer is already pending, so redirects keep the first
        // deadline.
        owner.startTimeout(url);
    }


    @Override
    public void onPageFinished(WebView view, String url) {
        if (owner.loadingDialog.isShowing()) {
            owner.loadingDialog.dismiss();
        }
        if (!owner.closeButton.isShown()) {
            owner.closeButton.setVisibility(View.VISIBLE);
        }
        owner.cancelTimeout();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        owner.webView.loadDataWithBaseURL(null, owner.blankHtml, "text/html",
                "UTF-8", null);
        owner.showNetworkError(owner);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Any SSL certificate error cancels that load instead of proceeding.
        handler.cancel();
    }
}
