package cn.m4399.recharge.utils.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Reversible, deterministic encoding of the history store's keys and values: Base64 of the
 * UTF-8 bytes. A null value encodes as "" (Properties takes no null), which reads back as no
 * usable value.
 */
public class Security {

	public static String encode(String s) {
		if (s == null)
			return "";
		return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	public static String decode(String s) {
		if (s == null)
			return null;
		return new String(Base64.decode(s, Base64.NO_WRAP), StandardCharsets.UTF_8);
	}
}
