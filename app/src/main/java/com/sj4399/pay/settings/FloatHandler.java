package com.sj4399.pay.settings;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sj4399.pay.settings.widget.FloatIconView;

/**
 * Runs the floating icon's timed work on the main thread: the 4-second translucency, and
 * FloatTimerTask's report (1: the game is in the foreground, 0: it is not), which hides the icon
 * while the game is in the background and shows it again when the game returns. An icon closed
 * for another reason (a dialog, the hide menu) stays closed.
 */
class FloatHandler extends Handler {
	final FloatWindowManager manager;
	private boolean hiddenInBackground;

	FloatHandler(FloatWindowManager manager) {
		super(Looper.getMainLooper());
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message msg) {
		FloatIconView icon = FloatWindowManager.floatWindow;
		if (icon == null) {
			return;
		}
		if (msg.what == 0 && FloatWindowManager.floatShown) {
			icon.hide();
			FloatWindowManager.floatShown = false;
			hiddenInBackground = true;
		} else if (msg.what == 1 && hiddenInBackground) {
			hiddenInBackground = false;
			if (!FloatWindowManager.floatShown) {
				icon.show();
				FloatWindowManager.floatShown = true;
			}
		}
	}
}
