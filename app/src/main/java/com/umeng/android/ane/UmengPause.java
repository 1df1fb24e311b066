/*
 * Forwards an AIR pause call to MobclickAgent.onPause for the context's activity and returns null.
 */
package com.umeng.android.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.umeng.analytics.MobclickAgent;

public class UmengPause implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		MobclickAgent.onPause(context.getActivity());
		return null;
	}

}
