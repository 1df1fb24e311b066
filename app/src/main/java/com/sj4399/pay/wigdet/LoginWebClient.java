/*
 * Login page client that adds three steps to the base load handling. It marks a registration when
 * the register page starts loading. It catches the callback redirect that carries the login result
 * and ends the dialog there. It hands sms: links to the system.
 */
package com.sj4399.pay.wigdet;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;

class LoginWebClient extends BaseWebClient {

    final YjLoginDialog loginDialog;

    LoginWebClient(YjLoginDialog yjLoginDialog) {
        super(yjLoginDialog);
        this.loginDialog = yjLoginDialog;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // registerFlag is later passed by YjLoginDialog to the analytics login event.
        if (url.endsWith("registerAndAuthorize.do")){
            loginDialog.registerFlag = 1;
        }
        // the login result arrives as the query of a redirect to this prefix
        if (url.startsWith("http://www.gamecenter.example/?")) {
            // Only the query is passed on: the prefix followed by uid=7&expired_at=9 yields
            // uid=7&expired_at=9.
            loginDialog.parseLoginResult(url.replace("http://www.gamecenter.example/?", ""));
            if (loginDialog.loadingDialog.isShowing()) loginDialog.loadingDialog.dismiss();
            if (loginDialog.webView != null) loginDialog.webView.stopLoading();
            loginDialog.dismiss();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // sms: links open in an external app. If no app can handle them, the exception is ignored.
        // True is returned either way, so the WebView never loads them.
        if (url.startsWith("sms:")) {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                loginDialog.context.startActivity(smsIntent);
            } catch (ActivityNotFoundException e) {
            }
            return true;
        } else
            return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }
}
