package com.sj4399.pay.settings;

/**
 * How a settings dialog ends: -300005 closed (close, back or the network error's return), -300003
 * the page asks to log the user out, -300004 the page says the phone is already bound.
 */
public interface SettingsListener {
	void onResult(int code);
}
