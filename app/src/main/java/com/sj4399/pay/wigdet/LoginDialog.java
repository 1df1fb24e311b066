/*
 * Runs the web login flow inside a WebDialog. onCreate loads the login page through
 * LoginWebViewClient, which hands the result URL to handleLoginResult. Its query parameters become
 * a User that is stored in SessionManager, passed to the listener and tracked. The back key steps
 * back through page history, or cancels the login when there is none.
 */
package com.sj4399.pay.wigdet;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;

import com.sj4399.pay.analytics.AnalyticsTracker;
import com.sj4399.pay.internal.SdkUtils;
import com.sj4399.pay.model.SessionManager;
import com.sj4399.pay.model.User;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class LoginDialog extends WebDialog {
	/**
	 * LoginWebViewClient sets this to 1 when a page ending in registerAndAuthorize.do starts, and
	 * it is sent with the login to AnalyticsTracker.
	 */
	int registerState = 0;
	OnYjLoginListener loginListener;

	public LoginDialog(Context context, OnYjLoginListener listener) {
		super(context, listener);
		this.loginListener = listener;
	}

	void handleLoginResult(String url) {
		String decodedValue = null;

		String temp = url.replace("http://www.gamecenter.example/?", "");
		String[] params = temp.split("&");
		HashMap<String, String> paramMap = new HashMap<String, String>();
		for (String param : params) {
			// The limit of 2 keeps any '=' inside the value. A parameter with no '=' is skipped,
			// and a repeated key keeps its last value. For example, "uid=7&token=a=b&x" gives uid
			// 7 and token a=b, and x is dropped.
			String[] pair = param.split("=", 2);
			if (pair.length > 1) {
				try {
					decodedValue = URLDecoder.decode(pair[1], "UTF-8");
				} catch (UnsupportedEncodingException e) {
					decodedValue = URLDecoder.decode(pair[1]);
				}
				paramMap.put(pair[0], decodedValue);
			}
		}

		completeLogin(paramMap);
	}

	private void completeLogin(HashMap<String, String> map) {
		// 保存用户信息
		User user = new User();
		user.setUid(map.get("uid"));
		user.setUserName(map.get("username"));
		user.setNickName(map.get("display_name"));
		// If expired_at is missing, Long.valueOf throws NumberFormatException, so no user is saved
		// or reported.
		user.setExpiredAt(Long.valueOf(map.get("expired_at")));
		user.setAccessToken(map.get("access_token"));
		SessionManager.getInstance().setUser(user);
		loginListener.onComplete(user);
		AnalyticsTracker.trackLogin(getContext(), registerState, user.getUid());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs after super.onCreate, which builds webView and closeButton. It replaces the
		// base client with the login-aware one.
		webView.setWebViewClient(new LoginWebViewClient(this));
		@SuppressWarnings("deprecation")
		WebSettings ws = webView.getSettings();
		ws.setSavePassword(false);
		ws.setSaveFormData(false);
		String url = SdkUtils.buildLoginUrl(getContext());
		webView.loadUrl(url);

		closeButton.setOnClickListener(new LoginCloseClickListener(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// When there is no history, back cancels the login: the timer is disarmed, the listener is
		// told, and both dialogs close. Other keys return false without reaching
		// WebDialog.onKeyDown.
		if ((webView.canGoBack()) && keyCode == KeyEvent.KEYCODE_BACK) {
			webView.goBack();
			return true;
		}
		else if ((!webView.canGoBack()) && keyCode == KeyEvent.KEYCODE_BACK) {
			cancelTimeout();
			loginListener.onCancel();
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			this.dismiss();
			return true;
		}
		return false;
	}
}
