/*
 * Reads an app key and a channel from the first two arguments and passes them, with the activity,
 * to MobclickAgent.onResume.
 */
package com.umeng.android.ane;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.umeng.analytics.MobclickAgent;

public class UmengInit implements FREFunction {

	private static final String TAG = "UmengInit";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		String APPKEY = "";
		String CHANNELID = "";
		// Both reads share one try, so a failed first read skips the second.
		try {
			APPKEY = args[0].getAsString();
			CHANNELID = args[1].getAsString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Log.d(TAG, "APPKEY=" + APPKEY+",CHANNELID="+CHANNELID);
		MobclickAgent.onResume(context.getActivity(), APPKEY, CHANNELID);
		return null;
	}

}
