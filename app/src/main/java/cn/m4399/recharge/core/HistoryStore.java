/*
 * Keeps a small persistent history in a Properties file named "history" inside the app's private
 * "history" directory: the number of payments, the last pay type, the excess-support flag and the
 * raw pay config JSON. Keys and values are passed through Security.encode before they are stored
 * and decoded when read. Every write loads the whole file, overlays the new entries and rewrites
 * it, so keys that are not being written survive. A missing file, key or unparsable value yields
 * null or a default.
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

/**
 * 历史记录存储
 */
public class HistoryStore {
	public static void incrementTimes(Context context) {
		Properties p = new Properties();
		// A missing or unreadable count is read as 0, so the first call stores 1.
		int times = getTimes(context);
		p.put(Security.encode("times"), Security.encode(String.valueOf(times + 1)));
		mergeHistory(context, p);
	}
	
	public static int getTimes(Context context) {
		String nums = getValue(context, "times");
		if (nums == null)
			return 0;
		else {
			int ret = 0;
			try {
				ret = Integer.parseInt(nums);
			} catch (Exception e) {
				// An unparsable stored count is reported as 0.
				e.printStackTrace();
			}
			
			return ret;
		}
	}
	
	// 保存支付类型
	public static void saveType(Context context, String type) {
		Properties p = new Properties();
		p.put(Security.encode("type"), Security.encode(type));
		mergeHistory(context, p);
	}
	
	public static int getType(Context context) {
		String tval = getValue(context, "type");
		// 9999 is returned both when no type was saved and when the saved value is not an integer.
		if (tval == null)
			return 9999;
		else {
			int ret = 9999;
			try {
				ret = Integer.parseInt(tval);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return ret;
		}
	}
	
	// 保存溢出信息
	public static void saveSupportExcess(Context context, boolean support) {
		String sval;
		if (support)
			sval = "true";
		else
			sval = "false";
		Properties p = new Properties();
		p.put(Security.encode("support_excess"), Security.encode(sval));
		mergeHistory(context, p);
	}
	
	// 获取是否该游戏支持溢出（保存在SDK）
	public static boolean isSupportExcess(Context context) {
		String sval = getValue(context, "support_excess");
		// Only the exact string "true" counts; a missing key yields false.
		if (sval != null && sval.equals("true"))
			return true;
		else
			return false;
	}
	
	// 保存充值配置信息
	public static void saveRecConfig(Context context, String payConfig) {
		Properties p = new Properties();
		p.put(Security.encode("rec_config"), Security.encode(payConfig));
		mergeHistory(context, p);
	}
	
	public static JSONObject getRecConfig(Context context) {
		String rec_config = getValue(context, "rec_config");
		if (rec_config == null)
			return null;
		
		JSONObject jobj = null;
		try {
			// Malformed JSON returns null, the same as when nothing is stored.
			jobj = new JSONObject(rec_config);
		} catch (JSONException e) {
		}
		
		return jobj;
	}

	/**
	 * 从历史中筛选key的value
	 * 
	 * @param context
	 * @param key
	 */
	private static String getValue(Context context, String key) {
		Properties p = loadHistory(context);
		// Stored keys are encoded, so the lookup must encode the plain key; only a found value is
		// decoded.
		String val = (p == null) ? null : p.getProperty(Security.encode(key));
		return (val == null) ? null : Security.decode(val);
	}
	
	/**
	 * 加载已存在历史文件
	 * 
	 * @param context
	 * @return 历史Properties
	 */
	private static Properties loadHistory(Context context) {
		FileInputStream fis = null;
		// An empty Properties is returned when the file is missing or unreadable, so mergeHistory
		// can start from it on the first run.
		Properties p = new Properties();
		try {
			File dataDir = context.getApplicationContext().getDir("history", Context.MODE_PRIVATE);
			fis = new FileInputStream(dataDir.getPath() + File.separator + "history");
			p.load(fis);
		} catch (Exception e) {
			// do nothing
		} finally {
			try {
				fis.close();
			} catch (Exception e) {
				// do nothing
			}
		}
		
		return p;
	}
	
	/**
	 * 保存历史到本地文件
	 * 
	 * @param context
	 * @param p
	 */
	private static void saveHistory(Context context, Properties p) {
		FileOutputStream fos = null;
		try {
			File dataFile = null;
			File dataDir = context.getApplicationContext().getDir("history", Context.MODE_PRIVATE);
			dataFile = new File(dataDir, "history");
			// Opening the stream truncates the file, which is why the full merged set is passed
			// in; write errors are only printed.
			fos = new FileOutputStream(dataFile);
			p.store(fos, null);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * 合并更新数据
	 * 
	 * @param context
	 * @param p2
	 */
	private static void mergeHistory(Context context, Properties p2) {
		Properties p1 = loadHistory(context);
		// New entries replace existing keys with the same encoded name.
		p1.putAll(p2);
		saveHistory(context, p1);
	}
}
