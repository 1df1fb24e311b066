/*
 * Exposes four native functions to the Adobe AIR runtime under the names the ActionScript side
 * calls: init, resume, pause and staticstics.
 */
package com.umeng.android.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class UmengContext extends FREContext {
	public UmengContext() {

	}
	@Override
	public void dispose() {

	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// A new map and new function objects are built on each call.
		Map<String, FREFunction> mapFunc = new HashMap<String, FREFunction>();
		mapFunc.put("init", new UmengInit());
		mapFunc.put("resume", new UmengResume());
		mapFunc.put("pause", new UmengPause());
		mapFunc.put("staticstics", new Umengstaticstics());
		return mapFunc;
	}
}
