/*
 * Exposes a native extension function that initialises the YjPaymentApi singleton with the calling
 * context's Android activity.
 */
package com.sj4399.pay.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.sj4399.pay.YjPaymentApi;

public class YJFInit implements FREFunction {
	private static final String TAG = "YJFInit";
	@Override
	public FREObject call(FREContext freContext, FREObject[] freObjects) {
		// The SDK is initialised with the context's activity.
		YjPaymentApi.getInstance().init(freContext.getActivity());
		// The caller always receives null, whatever init does.
		return null;
	}
}
