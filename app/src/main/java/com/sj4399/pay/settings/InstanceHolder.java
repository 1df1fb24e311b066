package com.sj4399.pay.settings;

/** Holds the one FloatWindowManager; it is made when getInstance is first called. */
class InstanceHolder {
	static final FloatWindowManager instance = new FloatWindowManager();
}
