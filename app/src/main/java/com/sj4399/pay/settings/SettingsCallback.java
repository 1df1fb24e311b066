package com.sj4399.pay.settings;

/**
 * A closed settings dialog brings the icon back; the page's logout request asks for confirmation.
 * The page's requests come on a WebView thread (JsBridge), so each result is handled on the main
 * thread.
 */
class SettingsCallback implements SettingsListener {
	final FloatWindowManager manager;

	SettingsCallback(FloatWindowManager manager) {
		this.manager = manager;
	}

	@Override
	public void onResult(final int code) {
		manager.handler.post(new Runnable() {
			@Override
			public void run() {
				if (code == -300005) {
					manager.show();
				} else if (code == -300003) {
					manager.showLogoutConfirm();
				}
			}
		});
	}
}
