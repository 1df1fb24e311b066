/*
 * A static wrapper over android.util.Log that drops every message until openDebugLog is called.
 * After that, all output goes under one fixed tag, and a caller's tag is prefixed to the message
 * as "tag:msg".
 */
package com.sj4399.pay.internal;

import android.util.Log;

public class YjLog {
	/**
	 * Starts false, so logging is off by default. openDebugLog is the only writer, so once logging
	 * is on, nothing here turns it off.
	 */
	private static boolean debugEnabled = false;

	public static void openDebugLog() {
		debugEnabled = true;
	}

	public static void d(String msg) {
		if (debugEnabled) {
			// A null message is logged as "(null)" so the line still appears.
			Log.d("YJ-android-SDK", msg == null ? "(null)" : msg);
		}
	}

	public static void d(String tag, String msg) {
		if (debugEnabled)
			Log.d("YJ-android-SDK", tag + ":" + (msg == null ? "(null)" : msg));
	}

	public static void e(String msg) {
		if (debugEnabled) {
			Log.e("YJ-android-SDK", msg == null ? "(null)" : msg);
		}
	}

	public static void e(String tag, String msg) {
		if (debugEnabled)
			Log.e("YJ-android-SDK", tag + ":" + (msg == null ? "(null)" : msg));
	}

	public static void i(String msg) {
		if (debugEnabled) {
			Log.i("YJ-android-SDK", msg == null ? "(null)" : msg);
		}
	}

	public static void i(String tag, String msg) {
		if (debugEnabled)
			Log.i("YJ-android-SDK", tag + ":" + (msg == null ? "(null)" : msg));
	}

	public static void v(String msg) {
		if (debugEnabled) {
			Log.v("YJ-android-SDK", msg == null ? "(null)" : msg);
		}
	}

	public static void v(String tag, String msg) {
		if (debugEnabled)
			Log.v("YJ-android-SDK", tag + ":" + (msg == null ? "(null)" : msg));
	}

	public static void w(String msg) {
		if (debugEnabled) {
			Log.w("YJ-android-SDK", msg == null ? "(null)" : msg);
		}
	}

	public static void w(String tag, String msg) {
		if (debugEnabled)
			Log.w("YJ-android-SDK", tag + ":" + (msg == null ? "(null)" : msg));
	}
}
