/*
 * Thin wrappers over android.util.Log that turn any message into text through String.valueOf.
 */
package cn.m4399.recharge.utils.common;

import android.util.Log;

public class FtnnLog {

	public static void d(String tag, Object msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}
}
