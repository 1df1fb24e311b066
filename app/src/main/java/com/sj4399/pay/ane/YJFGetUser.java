/*
 * Synchronously returns the current user as a FREObject string holding JSON with uid, userName,
 * nickName, expiredAt and accessToken.
 */
package com.sj4399.pay.ane;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.sj4399.pay.YjPaymentApi;
import com.sj4399.pay.model.User;

import org.json.JSONObject;

public class YJFGetUser implements FREFunction {

	private static final String TAG = "YJFGetUser";

	@Override
	public FREObject call(FREContext arg0, FREObject[] arg1) {
		User user = YjPaymentApi.getInstance().getUser();
		// With no logged-in user, ActionScript receives null. It also receives null if building
		// the JSON or the FREObject throws, because that failure is only logged.
		if (user == null) {
			return null;
		}
		FREObject result = null;
		try {
			JSONObject data = new JSONObject();
			data.put("uid", user.getUid());
			data.put("userName", user.getUserName());
			data.put("nickName", user.getNickName());
			data.put("expiredAt", user.getExpiredAt());
			data.put("accessToken", user.getAccessToken());
			result = FREObject.newObject(data.toString());
		} catch (Throwable e) {
			Log.e(TAG, "", e);
		}
		return result;
	}
}
