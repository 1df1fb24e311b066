/*
 * Login dialog that loads the login page in the base WebView and turns the result redirect into a
 * User. LoginWebClient feeds the redirect's query to parseLoginResult, which decodes it into a
 * map. handleUserInfo builds the User, stores it as the session user, reports it to the listener
 * and logs the login with registerFlag.
 */
package com.sj4399.pay.wigdet;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import com.sj4399.pay.analytics.AnalyticsTracker;
import com.sj4399.pay.internal.SdkUtils;
import com.sj4399.pay.model.SessionManager;
import com.sj4399.pay.model.User;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class YjLoginDialog extends BaseWebDialog {
    OnYjLoginListener loginListener;
    int registerFlag = 0;

    public YjLoginDialog(Context context, OnYjLoginListener listener) {
        // The same listener also serves as the base CancelListener, so the base classes' cancel
        // paths reach it too.
        super(context, listener);
        this.loginListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, which creates webView and closeButton.
        webView.setWebViewClient(new LoginWebClient(this));
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setSaveFormData(false);
        String url = SdkUtils.buildLoginUrl(getContext());
        webView.loadUrl(url);
        closeButton.setOnClickListener(new CancelClickListener(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history. On the first page it cancels the timeout, reports
        // cancellation and closes. Other keys return false and are left unhandled.
        if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            webView.goBack();
            return true;
        } else if (!webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            cancelTimeout();
            loginListener.onCancel();
            if (loadingDialog.isShowing()) loadingDialog.dismiss();
            dismiss();
            return true;
        } else {
            return false;
        }
    }

    void parseLoginResult(String url) {
        String result = "";
        result = url.replace("http://www.gamecenter.example/?", "");
        // Each pair splits at its first '=' only, so values keep any later '='. Pairs without '='
        // are dropped, and a repeated key keeps its last value. For example, a=1&b=x%3Dy&c gives
        // {a=1, b=x=y}.
        String[] params = result.split("&");
        HashMap<String, String> map = new HashMap<String, String>();
        for (String pair : params) {
            String[] vals = pair.split("=", 2);
            if (vals.length > 1) {
                try {
                    result = URLDecoder.decode(vals[1], "UTF-8");
                } catch (UnsupportedEncodingException ex) {
                    result = URLDecoder.decode(vals[1]);
                }
                map.put(vals[0], result);
            }
        }
        handleUserInfo(map);
    }

    private void handleUserInfo(HashMap map) {
        User user = new User();
        user.setUid((String) map.get("uid"));
        user.setUserName((String) map.get("username"));
        user.setNickName((String) (map.get("display_name")));
        // Long.valueOf throws NumberFormatException if expired_at is missing or not numeric, which
        // happens before the session or listener are updated.
        user.setExpiredAt(Long.valueOf((String) map.get("expired_at")));
        user.setAccessToken((String) map.get("access_token"));
        SessionManager.getInstance().setUser(user);
        loginListener.onComplete(user);
        AnalyticsTracker.trackLogin(getContext(), this.registerFlag, user.getUid());
    }
}
