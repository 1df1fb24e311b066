package com.sj4399.pay.settings;

import java.util.TimerTask;

/** Every 500 ms, on the timer's thread: tells the FloatHandler whether the game is in the foreground. */
class FloatTimerTask extends TimerTask {
	final FloatWindowManager manager;

	FloatTimerTask(FloatWindowManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		manager.handler.sendEmptyMessage(manager.isGameForeground() ? 1 : 0);
	}
}
