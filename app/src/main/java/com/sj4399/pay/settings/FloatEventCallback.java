package com.sj4399.pay.settings;

/** Opens what the icon's menu item asks for; a collapsed menu starts the 4-second translucency again. */
class FloatEventCallback implements FloatEventListener {
	final FloatWindowManager manager;

	FloatEventCallback(FloatWindowManager manager) {
		this.manager = manager;
	}

	@Override
	public void onEvent(int event) {
		switch (event) {
		case -200001:
			manager.showForumDialog();
			break;
		case -200002:
			manager.showSettingsPanel();
			break;
		case -200003:
			manager.showCloseIconConfirm();
			break;
		case -100001:
			manager.handler.removeCallbacks(manager.hideRunnable);
			manager.handler.postDelayed(manager.hideRunnable, 1000 * 4);
			break;
		}
	}
}
