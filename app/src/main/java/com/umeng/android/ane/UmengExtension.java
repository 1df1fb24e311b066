/*
 * AIR extension entry point that creates a new UmengContext for each requested context, ignoring
 * the context type.
 */
package com.umeng.android.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class UmengExtension implements FREExtension {

	@Override
	public FREContext createContext(String arg0) {
		return new UmengContext();
	}

	@Override
	public void dispose() {
	}

	@Override
	public void initialize() {

	}

}
