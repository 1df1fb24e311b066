package com.sj4399.pay.settings;

/** Posted 4 seconds after the icon shows: makes it translucent. */
class HideRunnable implements Runnable {
	final FloatWindowManager manager;

	HideRunnable(FloatWindowManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		if (FloatWindowManager.floatWindow != null) {
			FloatWindowManager.floatWindow.setTranslucent();
		}
	}
}
