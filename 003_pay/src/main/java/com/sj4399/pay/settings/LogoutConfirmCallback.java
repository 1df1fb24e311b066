package com.sj4399.pay.settings;

import com.sj4399.pay.model.SessionManager;

/** "您确定注销当前账号吗?": yes logs the user out and removes the icon; no brings it back. */
class LogoutConfirmCallback implements DialogEventListener {
	final FloatWindowManager manager;

	LogoutConfirmCallback(FloatWindowManager manager) {
		this.manager = manager;
	}

	@Override
	public void onConfirm() {
		SessionManager.getInstance().logout();
		manager.destroySettingsView();
	}

	@Override
	public void onCancel() {
		manager.show();
	}
}
