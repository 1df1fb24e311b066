/*
 * The AIR context. Its getFunctions maps each ActionScript-callable name to an FREFunction,
 * building a fresh map with new function instances on every call. dispose does nothing.
 */
package com.sj4399.pay.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class YJPaymentApiContext extends FREContext {

	public YJPaymentApiContext() {
	}

	@Override
	public void dispose() {

	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> mapFunc = new HashMap<String, FREFunction>();
		mapFunc.put("init", new YJFInit());
		mapFunc.put("getUser", new YJFGetUser());
		mapFunc.put("charge", new YJFCharge());
		mapFunc.put("openLogin", new YJFLogin());
		// These keys must match the names ActionScript uses exactly.
		mapFunc.put("destoryLogin", new YJFLogout());
		mapFunc.put("destory", new YJFDestory());
		return mapFunc;
	}
}
