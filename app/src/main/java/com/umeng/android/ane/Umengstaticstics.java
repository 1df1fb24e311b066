/*
 * Records an analytics event through MobclickAgent.onEvent, using the first argument as the event
 * id and the second as its label.
 */
package com.umeng.android.ane;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.umeng.analytics.MobclickAgent;

public class Umengstaticstics implements FREFunction {
	private static final String TAG = "Umengstaticstics";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		String moduleName = "";
		try {
			moduleName = args[0].getAsString();
		} catch (Exception e) {
		}

		String displaygood = "";
		// Each argument has its own try, so a bad label still leaves the event id read. Failures
		// are silently ignored.
		try {
			displaygood = args[1].getAsString();
		} catch (Exception e) {
		}
		Log.d(TAG, "call Umengstaticstics=" + moduleName + ","
				+ displaygood);
		MobclickAgent.onEvent(context.getActivity(), moduleName, displaygood);
		return null;
	}

}
