/*
 * Ends the login session through YjPaymentApi. When the SDK confirms, a "logout" status event with
 * STATUS_LOGOUT_COMPLETE and no data is dispatched to the calling context. UserLogoutListener only
 * holds that context for the anonymous listener.
 */
package com.sj4399.pay.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.sj4399.pay.YjPaymentApi;
import com.sj4399.pay.wigdet.OnYjLoginDestroyListener;

import org.json.JSONException;
import org.json.JSONObject;

public class YJFLogout implements FREFunction {

	@Override
	public FREObject call(FREContext freContext, FREObject[] freObjects) {
		UserLogoutListener logout = new UserLogoutListener(freContext);
		// Only the inner listener is handed over. It keeps a reference to its enclosing
		// UserLogoutListener, which keeps the context reachable until the callback fires.
		YjPaymentApi.getInstance().destoryLogin(logout.userLogout);
		return null;
	}

	private static class UserLogoutListener {
		private FREContext context;
		/**
		 * This initializer runs before the constructor body. That is fine because context is read
		 * only when onLoginDestory fires, and by then the constructor has set it.
		 */
		private OnYjLoginDestroyListener userLogout = new OnYjLoginDestroyListener() {

			@Override
			public void onLoginDestory() {
				JSONObject jobj = new JSONObject();
				try {
					jobj.put("callbackType", YJFConstants.CB_LOGOUT);
					jobj.put("code", YJFConstants.STATUS_LOGOUT_COMPLETE);
					jobj.put("data",null);
					if (context != null)
						context.dispatchStatusEventAsync(jobj.toString(), "");

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};

		public UserLogoutListener(FREContext context) {
			this.context = context;
		}
	}
}
