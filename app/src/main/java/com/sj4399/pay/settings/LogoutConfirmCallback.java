package com.sj4399.pay.settings;

import com.sj4399.pay.model.SessionManager;

/**
 * "您确定注销当前账号吗?": yes logs the user out, removes the icon and closes the user centre; no
 * brings the icon back.
 */
class LogoutConfirmCallback implements DialogEventListener {
	final FloatWindowManager manager;

	LogoutConfirmCallback(FloatWindowManager manager) {
		this.manager = manager;
	}

	@Override
	public void onConfirm() {
		SessionManager.getInstance().logout();
		manager.destroySettingsView();
		if (manager.settingsPanel != null) {
			manager.settingsPanel.dismiss();
		}
	}

	@Override
	public void onCancel() {
		manager.show();
	}
}
