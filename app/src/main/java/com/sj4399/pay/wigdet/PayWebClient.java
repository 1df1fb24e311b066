package com.sj4399.pay.wigdet;

import android.webkit.WebView;

import com.sj4399.pay.internal.SdkUtils;

class PayWebClient extends BaseWebClient {

    final PayDialog owner3;

    PayWebClient(PayDialog payDialog){
        super(payDialog);
        this.owner3 = payDialog;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        System.out.println(new StringBuilder().append("-").append("PayWebClient-shouldOverrideUrlLoading----").append(url).toString());
        if (!SdkUtils.isNetworkAvailable(owner3.getContext())) {
            if (owner3.webView != null) owner3.webView.stopLoading();
            owner3.showNetworkError(owner3);
            return true;
        } else {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
