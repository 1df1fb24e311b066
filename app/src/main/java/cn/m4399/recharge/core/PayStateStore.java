/*
 * Persists a few payment settings in one properties file named history inside the app-private
 * directory of the same name. Every save loads the whole file, merges one entry and rewrites the
 * file, so earlier keys survive, and every read reloads the file. Keys and values both pass
 * through Security.encode before they are stored. readProperty encodes the key to look it up and
 * decodes the value it finds. Each getter has its own fallback when the entry is absent.
 */
package cn.m4399.recharge.core;

import android.content.Context;

import cn.m4399.recharge.utils.common.Security;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class PayStateStore {
	
	/**
	 * Reads the current count and stores one more, e.g. a stored 3 becomes 4; a missing or
	 * unparsable value counts as 0, so the first call stores 1.
	 */
	public static void increaseTimes(Context c) {
		Properties p = new Properties();
		int times = getTimes(c);
		p.put(Security.encode("times"), 
				Security.encode(String.valueOf(++times)));
		mergeHistory(c, p);
	}
	
	public static int getTimes(Context c) {
		String value = readProperty(c, "times");
		if(value == null) {
			return 0;
		}else {
			int times;
			try {
				times = Integer.parseInt(value);
			}catch(Exception e) {
				e.printStackTrace();
				times = 0;
			}
			return times;
		}
	}
	
	public static void saveType(Context c, String type) {
		Properties p = new Properties();
		p.put(Security.encode("type"), Security.encode(type));
		mergeHistory(c, p);
	}
	
	/**
	 * 9999 is returned both when no type was saved and when the saved text is not an integer.
	 */
	public static int getType(Context c) {
		String value = readProperty(c, "type");
		if(value == null) {
			return 9999;
		}else {
			int type;
			try {
				type = Integer.parseInt(value);
			}catch(Exception e) {
				e.printStackTrace();
				type = 9999;
			}
			return type;
		}
	}
	
	public static void saveSupportExcess(Context c, boolean support) {
		String valueStr = support ? "true" : "false";
		Properties p = new Properties();
		p.put(Security.encode("support_excess"), Security.encode(valueStr));
		mergeHistory(c, p);
	}
	
	/**
	 * Only the exact decoded text true counts; a missing entry reads as false.
	 */
	public static boolean isSupportExcess(Context c) {
		String value = readProperty(c, "support_excess");
		return value != null && value.equals("true");
	}
	
	public static void saveRecConfig(Context c, String config) {
		Properties p = new Properties();
		p.put(Security.encode("rec_config"), Security.encode(config));
		mergeHistory(c, p);
	}
	
	/**
	 * Returns null both when nothing was saved and when the saved text is not valid JSON.
	 */
	public static JSONObject getRecConfigJson(Context c) {
		String value = readProperty(c, "rec_config");
		if(value == null)
			return null;
		JSONObject json = null;
		try {
			json = new JSONObject(value);
		} catch (JSONException e) {}
		return json;
	}
	
	private static String readProperty(Context c, String key) {
		Properties p = loadHistory(c);
		String value = null;
		if (p != null) {
			value = p.getProperty(Security.encode(key));
		}
		if (value == null) {
			return null;
		}
		value = Security.decode(value);
		return value;
	}
	
	/**
	 * Any failure, such as the file not yet existing on first run, leaves an empty Properties, so
	 * this never returns null.
	 */
	private static Properties loadHistory(Context context) {
		Properties p = new Properties();
		FileInputStream in = null;
		try {
			File dataFile = context.getApplicationContext().getDir("history",
					Context.MODE_PRIVATE);
			in = new FileInputStream(dataFile.getPath() + File.separator
					+ "history");
			p.load(in);
		} catch (Exception e) {
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
		return p;
	}
	
	/**
	 * Overwrites the whole file with h; failures are only printed.
	 */
	private static void storeHistory(Context c, Properties h) {
		FileOutputStream out = null;
		try {
			File dataFile = c.getApplicationContext().getDir("history",
					Context.MODE_PRIVATE);
			File historyFile = new File(dataFile, "history");
			out = new FileOutputStream(historyFile);
			h.store(out, null);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				out.close();
			} catch (Exception e) {
			}
		}
	}

	private static void mergeHistory(Context c, Properties news) {
		Properties old = loadHistory(c);
		old.putAll(news);
		storeHistory(c, old);
	}
}
