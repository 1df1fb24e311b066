package com.sj4399.pay.settings.theme;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every value lives in one private preferences file, PREF_NAME. Renaming a key leaves values
 * already stored under the old name unread. Keys are case-sensitive, so "pref_pos_Y" and
 * "pref_pos_y" are different entries.
 */
public class SettingsPrefs {
	/*xml 文件名*/
	public static String PREF_NAME = "yj_settings_pref"; 
	/*记录是否关闭悬浮图标*/
	public static String KEY_IS_CLOSE = "isclose"; 
	/*记录悬浮图标X 的偏移量*/
	public static String KEY_POS_X = "pref_pos_x"; 
	/*记录悬浮图标Y 的偏移量*/
	public static String KEY_POS_Y = "pref_pos_Y"; 
	/*记录悬浮图标Alpha*/
	public static String KEY_ICON_ALPHA = "pref_icon_alpha"; 
	
	/**
	 * 将数据存入SharedPreferences 文件中
	 * @param context 
	 * @param key String Key
	 * @param value Boolean Value
	 * @return boolean commit 成功，返回true,否则返回false
	 */
	public static boolean putBoolean(Context context, String key, boolean value) {  
		// commit() writes synchronously and blocks the caller until the file is written. Its
		// return value reports success.
		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();  
		
		editor.putBoolean(key, value);
		
		return editor.commit();
	}  
	
	/**
	 * 根据在key，取出在SharedPreferences 中的Value
	 * @param context 
	 * @param key String Key
	 * @return 如果存在Value，返回Value，如果不存在，返回false
	 */
	public static boolean getBoolean(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);  
		
		
		// A missing key reads as false, the same as a stored false.
		return prefs.getBoolean(key, false);
	}
	
	//String 操作
	public static boolean putString(Context context, String key, String value) {  
		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();  
		
		editor.putString(key, value);
		
		return editor.commit();
	}  
	
	public static String getString(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);  
		
		// A missing key reads as null.
		return prefs.getString(key, null);
	}
	
}
