package com.sj4399.pay.settings;

/**
 * The floating icon's events: -200001 forum, -200002 user centre, -200003 hide the icon (menu
 * items), -100001 menu collapsed.
 */
public interface FloatEventListener {
	void onEvent(int event);
}
