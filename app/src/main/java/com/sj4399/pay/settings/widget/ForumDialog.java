/*
 * Opens a BaseDialog whose web view loads the forum page for the current session user. The uid,
 * access token, app key and app secret are passed as query parameters through
 * SdkUtils.encodeBundle. SettingsWebViewClient is installed before the first load, so that load
 * already goes through it.
 */
package com.sj4399.pay.settings.widget;

import android.content.Context;
import android.os.Bundle;

import com.sj4399.pay.internal.SdkUtils;
import com.sj4399.pay.model.SessionManager;
import com.sj4399.pay.model.User;

public class ForumDialog extends BaseDialog {

	/**
	 * 论坛
	 */
	public ForumDialog(Context context) {
		super(context, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView.setWebViewClient(new SettingsWebViewClient(this));
		// The client is set before loadUrl, so the first page load is already handled by
		// SettingsWebViewClient.
		webView.loadUrl(buildForumUrl());
	}


	private String buildForumUrl() {
		String socialUrl = "https://forum-api.example/forums";
		Bundle parameters = new Bundle();
		SessionManager sessionManager = SessionManager.getInstance();
		// A logged-in user is required here; a null user from SessionManager would throw on
		// getUid.
		User user = sessionManager.getUser();
		parameters.putString("uid", user.getUid());
		parameters.putString("access_token", user.getAccessToken());
		parameters.putString("app_key", SdkUtils.getAppKey(context));
		parameters.putString("app_secret", SdkUtils.getAppSecret(context));
		return new StringBuilder(socialUrl).append("?").append(SdkUtils.encodeBundle(parameters)).toString();
	}


}
