package com.sj4399.pay.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class YJPaymentApiExtension implements FREExtension {

	@Override
	public FREContext createContext(String s) {
		// The context type string is ignored, and every context is a YJPaymentApiContext.
		return new YJPaymentApiContext();
	}

	@Override
	public void dispose() {

	}

	@Override
	public void initialize() {

	}

}
