/*
 * Static helpers over one private SharedPreferences file. Strings are stored as they are. Objects
 * are Java-serialized and Base64-encoded so they fit in a string preference. Every write uses
 * commit(), which blocks and returns whether it succeeded. Reads return null, or a caller's
 * default, for a missing key.
 */
package com.sj4399.pay.internal;

import android.content.Context;
import android.content.SharedPreferences.Editor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class PrefsStore {

	/**
	 * The object is Java-serialized and then Base64-encoded, so it fits in a string preference.
	 * readObject reverses both steps.
	 */
	public static boolean saveObject(Context context, String key, Object obj) {

		Editor editor = context.getSharedPreferences("pref_4399_charge", Context.MODE_PRIVATE)
				.edit();

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// obj must be serializable. Otherwise writeObject throws an IOException subclass and false
		// is returned before anything is stored.
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);
		} catch (java.io.IOException e) {
			return false;
		}
		editor.putString(key, Base64Util.encodeBytes(baos.toByteArray()));
		return editor.commit();
	}

	public static Object readObject(Context context, String key) {
		String stringStoredInPreferences = context.getSharedPreferences(
				"pref_4399_charge", Context.MODE_PRIVATE).getString(key, null);

		Object obj = null;
		// A missing key gives null. Any decode or deserialization failure also gives null, so
		// callers cannot tell the two apart.
		if (stringStoredInPreferences != null) {
			try {
				byte[] data = Base64Util.decode(stringStoredInPreferences);
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				ObjectInputStream ois = new ObjectInputStream(bais);

				obj = ois.readObject();
			} catch (Exception e) {
				// cannot throw, just return null
			}
		}
		return obj;
	}

	/**
	 * Objects and strings share one key space, so this overwrites a value saved by saveObject
	 * under the same key, and readObject on it would then fail to null.
	 */
	public static boolean saveString(Context context, String key, String content) {
		Editor editor = context.getSharedPreferences("pref_4399_charge", Context.MODE_PRIVATE)
				.edit();
		editor.putString(key, content);
		return editor.commit();
	}

	public static String getString(Context context, String key) {
		// Same as getStringOrDefault with a null default.
		return PrefsStore.getStringOrDefault(context, key, null);
	}

	public static String getStringOrDefault(Context context, String key, String defValue) {
		return context.getSharedPreferences("pref_4399_charge", Context.MODE_PRIVATE)
				.getString(key, defValue);
	}

	/**
	 * Removing a key that is absent still commits; the result reflects only whether the commit
	 * succeeded.
	 */
	public static boolean remove(Context context, String key) {
		Editor editor = context.getSharedPreferences("pref_4399_charge", Context.MODE_PRIVATE)
				.edit();
		editor.remove(key);
		return editor.commit();
	}
}
