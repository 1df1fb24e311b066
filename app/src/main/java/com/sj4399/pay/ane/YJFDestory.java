/*
 * Exposes "destory" to ActionScript. It forwards to YjPaymentApi.destory() and returns null,
 * ignoring its context and arguments.
 */
package com.sj4399.pay.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.sj4399.pay.YjPaymentApi;

public class YJFDestory implements FREFunction {

	@Override
	public FREObject call(FREContext arg0, FREObject[] arg1) {
		YjPaymentApi.getInstance().destory();      
		return null;
	}

}
