/*
 * Opens a BaseDialog whose web view shows the user-center home page for the current session user,
 * with uid, access token and app key in the query. UserCenterWebViewClient handles the pages that
 * load. That client calls buildUserCenterUrl again to return to the home page after a phone
 * binding.
 */
package com.sj4399.pay.settings.widget;

import android.content.Context;
import android.os.Bundle;

import com.sj4399.pay.internal.SdkUtils;
import com.sj4399.pay.model.SessionManager;
import com.sj4399.pay.model.User;

public class UserCenterDialog extends BaseDialog {
	public UserCenterDialog(Context context) {
		super(context);	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView.setWebViewClient(new UserCenterWebViewClient(this));
		webView.loadUrl(buildUserCenterUrl());
	}
	
	
	/**
	 * Package-private so UserCenterWebViewClient can rebuild the home URL. The session must hold a
	 * user, or getUid throws.
	 */
	final String buildUserCenterUrl() {
		//home?app_key=全局&uid=用户id&access_token=用户token
		String socialUrl = "https://usercenter.example/userCenter/home";
		Bundle parameters = new Bundle();
		SessionManager sessionManager = SessionManager.getInstance();
		User user = sessionManager.getUser();
		parameters.putString("uid", user.getUid());
		parameters.putString("access_token", user.getAccessToken());
		parameters.putString("app_key", SdkUtils.getAppKey(context));
		return new StringBuilder(socialUrl).append("?").append(SdkUtils.encodeBundle(parameters)).toString();
	}

}
