/*
 * Watches the user-center web view for navigations to a fixed callback address. When one starts,
 * loading stops, the URL is decoded, and its query is checked for "result=success". The dialog's
 * currentPage then picks the action. After a password change the session is logged out and an
 * OK-only ConfirmDialog is shown. After a phone binding the home page is reloaded. sms: links are
 * passed to another app instead of loading in the web view.
 */
package com.sj4399.pay.settings.widget;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;

import com.sj4399.pay.model.SessionManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

class UserCenterWebViewClient extends SettingsWebViewClient{
	
	final UserCenterDialog userCenterDialog;
	
	UserCenterWebViewClient(UserCenterDialog dialog) {
		super(dialog);
		this.userCenterDialog=dialog;
	}

	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// Only URLs starting with this exact prefix are handled. Loading is stopped so the web
		// view does not fetch the callback address, and the loading dialog is closed because no
		// page will be shown for it.
		if(url.startsWith("http://callback.example/?")){
			if(userCenterDialog.webView!=null)userCenterDialog.webView.stopLoading();
			handleResult(url);
			if(userCenterDialog.loadingDialog.isShowing())userCenterDialog.loadingDialog.dismiss();
			return;
		}
	}
	
	
	private void handleResult(String url) {
		String decodedUrl="";
		try {
			// UTF-8 support is required on every Java platform, so the fallback to the
			// platform-default decode is only there to satisfy the checked exception.
			decodedUrl = URLDecoder.decode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			decodedUrl = URLDecoder.decode(url);
		}
		String tempUrl=decodedUrl.replace("http://callback.example/?", "");
		// A plain substring test on the remaining query, so "result=success&code=1" matches and so
		// does any longer value that starts with "success".
		if(tempUrl.indexOf("result=success")!=-1){
			//密码修改--修改成功后退出游戏
			if(userCenterDialog.currentPage.equals("doChangePwd")){
				// The session is logged out before the dialog appears. PasswordChangedCallback
				// gets this client and the dialog to act when the user confirms.
				SessionManager.getInstance().logout();
				ConfirmDialog dialog=new ConfirmDialog(userCenterDialog.getContext());
				dialog.showOkOnly("密码修改成功，将退出游戏");
				dialog.setCallback(new PasswordChangedCallback(this, dialog));
				dialog.show();
			}
			//绑定手机
			if(userCenterDialog.currentPage.equals("doBoundPhone")){
				userCenterDialog.webView.loadUrl(userCenterDialog.buildUserCenterUrl());
			}
		}
	}
	
	
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// sms: links open in an external activity. If no app can handle them the error is ignored,
		// but true is still returned so the web view does not try to load the link. Any other URL
		// returns false and the web view loads it itself.
		if (url.startsWith("sms:")) {
			Intent sendIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
			try {
				userCenterDialog.context.startActivity(sendIntent);
			} catch (ActivityNotFoundException e) {
			}
			return true;
		}
		return false;
	}
	

	
}
