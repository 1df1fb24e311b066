/*
 * Payment page client that blocks each navigation while the device is offline, in addition to the
 * base load handling.
 */
package com.sj4399.pay.wigdet;

import android.webkit.WebView;

import com.sj4399.pay.internal.SdkUtils;

class PayWebClient extends BaseWebClient {

    final PayDialog payDialog;

    PayWebClient(PayDialog payDialog){
        super(payDialog);
        this.payDialog = payDialog;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Logs each requested URL to standard output.
        System.out.println(new StringBuilder().append("-").append("PayWebClient-shouldOverrideUrlLoading----").append(url).toString());
        // When offline, loading stops, the owner's single network alert is raised, and true is
        // returned so the link is not followed.
        if (!SdkUtils.isNetworkAvailable(payDialog.getContext())) {
            if (payDialog.webView != null) payDialog.webView.stopLoading();
            payDialog.showNetworkError(payDialog);
            return true;
        } else {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
