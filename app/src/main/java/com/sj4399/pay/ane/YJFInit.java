package com.sj4399.pay.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.sj4399.pay.YjPaymentApi;

public class YJFInit implements FREFunction {
	private static final String TAG = "YJFInit";
	@Override
	public FREObject call(FREContext freContext, FREObject[] freObjects) {
		// This cast holds only because YJPaymentApiExtension always creates a YJPaymentApiContext.
		// The SDK is initialised with that context's activity.
		YJPaymentApiContext context = (YJPaymentApiContext) freContext;
		YjPaymentApi.getInstance().init(context.getActivity());
		return null;
	}
}
