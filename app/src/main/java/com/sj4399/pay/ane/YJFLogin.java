/*
 * Opens the login flow through YjPaymentApi and returns null at once. UserLoginListener later
 * reports the outcome as a JSON status event on the calling context, with callbackType "login". On
 * success, data is a nested object with the same user fields YJFGetUser returns. Charge events
 * differ: their data is a string.
 */
package com.sj4399.pay.ane;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.sj4399.pay.YjPaymentApi;
import com.sj4399.pay.model.User;
import com.sj4399.pay.wigdet.OnYjLoginListener;

import org.json.JSONException;
import org.json.JSONObject;

public class YJFLogin implements FREFunction {

	private static final String TAG = "YJFLogin";

	@Override
	public FREObject call(FREContext freContext, FREObject[] freObjects) {
		YjPaymentApi.getInstance().openLogin(
				new UserLoginListener(freContext));
		return null;
	}

	private class UserLoginListener implements OnYjLoginListener {
		private FREContext context;

		public UserLoginListener(FREContext context) {
			this.context = context;
		}

		@Override
		public void onCancel() {
			JSONObject jobj = new JSONObject();
			try {
				jobj.put("callbackType", YJFConstants.CB_LOGIN);
				jobj.put("code", YJFConstants.STATUS_LOGIN_CANCEL);
				// Putting null removes the key, so the cancel event carries only callbackType and
				// code.
				jobj.put("data",null);
				if (context != null)
					context.dispatchStatusEventAsync(jobj.toString(), "");
				else {
					// Without a context the event cannot reach ActionScript, so it is dropped and
					// only logged.
					Log.d(TAG,
							"dispatchStatusEventAsync canceled: context is null");
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}

		}

		@Override
		public void onComplete(User user) {
			try {
				JSONObject jobj = new JSONObject();
				jobj.put("callbackType", YJFConstants.CB_LOGIN);
				jobj.put("code", YJFConstants.STATUS_LOGIN_COMPLETE);
				// A null user is still reported with STATUS_LOGIN_COMPLETE; the event simply has
				// no data key.
				if (user == null) {
					jobj.put("data",null);
				} else {
					JSONObject data = new JSONObject();
					data.put("uid", user.getUid());
					data.put("userName", user.getUserName());
					data.put("nickName", user.getNickName());
					data.put("expiredAt", user.getExpiredAt());
					data.put("accessToken", user.getAccessToken());
					jobj.put("data",data);
				}
				if (context != null)
					context.dispatchStatusEventAsync(jobj.toString(), "");
				else {
					Log.d(TAG,
							"dispatchStatusEventAsync canceled: context is null");
				}
			} catch (Throwable e) {
				// Catching Throwable covers failures in the user getters and in dispatch. These
				// are only logged, so ActionScript then receives no login event at all.
				Log.e(TAG, "", e);
			}

		}
	}

}
