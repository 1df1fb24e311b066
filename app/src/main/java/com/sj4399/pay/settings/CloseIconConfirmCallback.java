package com.sj4399.pay.settings;

import com.sj4399.pay.settings.theme.SettingsPrefs;

/** "是否关闭悬浮图标?": yes keeps the icon closed until the next login; no brings it back. */
class CloseIconConfirmCallback implements DialogEventListener {
	final FloatWindowManager manager;

	CloseIconConfirmCallback(FloatWindowManager manager) {
		this.manager = manager;
	}

	@Override
	public void onConfirm() {
		SettingsPrefs.putBoolean(FloatWindowManager.appContext, SettingsPrefs.KEY_IS_CLOSE, true);
		manager.destroySettingsView();
	}

	@Override
	public void onCancel() {
		manager.show();
	}
}
