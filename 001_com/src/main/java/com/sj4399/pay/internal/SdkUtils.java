package com.sj4399.pay.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.sj4399.pay.exception.PaySdkException;
import com.sj4399.pay.model.UsernameHistoryStore;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class SdkUtils {
	private static final String TAG = SdkUtils.class.getSimpleName();

	public static Uri buildUri(String host, String path, Bundle params) {
		return buildUri(host, path, params, "https");
	}

	/**
	 * Only String values become query parameters, and other types are skipped. The public overload
	 * always uses https.
	 */
	private static Uri buildUri(String host, String path, Bundle params,
			String scheme) {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(scheme);
		builder.authority(host);
		builder.path(path);

		for (String key : params.keySet()) {
			Object input = params.get(key);
			if (input instanceof String) {
				String value = (String) input;
				builder.appendQueryParameter(key, value);
			}

		}

		return builder.build();
	}

	public static String buildLoginUrl(Context context) {

		Bundle params = new Bundle();
		params.putString("client_id", getClientId(context));
		params.putString("redirect_uri", "http://www.vendor.example");
		params.putString("response_type", "token");
		params.putString("auth_action", "LOGIN");

		// Past usernames are sent in the reverse of stored order. Reversing a copy leaves the
		// store's own list untouched.
		if (UsernameHistoryStore.getInstance().getHistory() != null) {

			List<String> history = new ArrayList<String>();
			history.addAll(UsernameHistoryStore.getInstance().getHistory());
			Collections.reverse(history);

			params.putString("username_history", joinUsernames(history));
			params.putString("expand_ext_login_list", "true");
		}

		return buildUri("ptlogin.vendor.example", "oauth2/authorize.do", params)
				.toString();
	}

	/**
	 * Values are URL-encoded but keys are appended as they are. A null bundle gives an empty
	 * string.
	 */
	public static String toQueryString(Bundle bundle) {
		if (bundle == null) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (String key : bundle.keySet()) {
			if (first) {
				first = false;
			} else {
				sb.append("&");
			}

			sb.append(key + "=" + URLEncoder.encode(bundle.getString(key)));
		}
		return sb.toString();
	}

	/**
	 * Unlike toQueryString, both keys and values are encoded with the given charset, and null
	 * values become empty.
	 */
	public static String toEncodedQueryString(Bundle bundle, String encoding) {

		if (bundle == null) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (String key : bundle.keySet()) {
			if (first) {
				first = false;
			} else {
				sb.append("&");
			}

			try {
				sb.append(URLEncoder.encode(key, encoding))
						.append("=")
						.append(URLEncoder
								.encode(bundle.getString(key) == null ? ""
										: bundle.getString(key), encoding));
			} catch (UnsupportedEncodingException e) {

			}
		}
		return sb.toString();

	}

	/**
	 * Returns lowercase hex MD5 of the string's default-charset bytes. Each byte yields two
	 * digits, so 0x0f gives "0f" and the result is always 32 characters. It returns null only when
	 * MD5 is unavailable.
	 */
	public static final String md5(final String s) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.reset();
			digest.update(s.getBytes());
			final byte[] bytes = digest.digest();
			final int size = bytes.length;
			final StringBuilder md5 = new StringBuilder(size << 1);
			for (int i = 0; i < size; i++) {
				md5.append(Character.forDigit((bytes[i] & 0xf0) >> 4, 16));
				md5.append(Character.forDigit(bytes[i] & 0xf, 16));
			}
			return md5.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Values must be Strings, because each one is cast before encoding.
	 */
	public static String mapToQueryString(HashMap params) {

		if (params == null) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (Object key : params.keySet()) {
			if (first) {
				first = false;
			} else {
				sb.append("&");
			}

			sb.append(key
					+ "="
					+ URLEncoder.encode((String) params.get(key)));
		}
		return sb.toString();
	}

	/**
	 * Names are URL-encoded before joining, so a "|" inside a name becomes %7C and cannot be
	 * mistaken for the separator.
	 */
	public static String joinUsernames(List<String> list) {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (String key : list) {
			if (first) {
				first = false;
			} else {
				sb.append("|");
			}
			sb.append(URLEncoder.encode(key));
		}
		return sb.toString();

	}

	public static void showToast(Context context, String message) {
		// 0 is Toast.LENGTH_SHORT.
		Toast.makeText(context, message, 0).show();
	}

	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals("mounted");
	}

	/**
	 * A numeric app key is parsed first, so "007" is hashed as "7", while a non-numeric key is
	 * used as written. getAppKey throws if the key is missing or blank.
	 */
	public static String getClientId(Context context) {
		String passid = "sjvendor";
		String client_id = "";
		String app_key = getAppKey(context);
		try {
			int passid_id = Integer.valueOf(app_key);
			client_id = passid + passid_id;
		} catch (NumberFormatException e) {
			client_id = passid + app_key;
		}
		return md5(client_id);
	}

	/**
	 * A purely numeric manifest value is read as an Integer and turned into text here. Returns
	 * null when package info or the key is missing.
	 */
	private static String getManifestMetaData(Context context, String metaDataKey) {
		ApplicationInfo info = null;
		try {
			info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (Exception e) {

		}
		String result = null;
		if (info != null) {
			Object value = null;
			try {
				value = info.metaData.get(metaDataKey);
			} catch (Exception e) {
				Log.e(TAG, "检查Manifest文件中meta-data是否配置" + metaDataKey);
			}
			if (value instanceof Integer) {
				result = value + "";
			} else {
				result = (String) value;
			}
		}
		return result;
	}

	/**
	 * Accepts 1 to 35 word characters (letters, digits, underscore), and the whole name must
	 * match.
	 */
	public static boolean isValidName(String loginName) {
		return Pattern.compile("(\\w){1,35}").matcher(loginName).matches();
	}

	/**
	 * Throws PaySdkException when YJ_APPKEY is missing or blank, so callers never get null. The
	 * blank check trims, but the returned value is not trimmed.
	 */
	public static String getAppKey(Context context) {
		String appKey = getManifestMetaData(context, "YJ_APPKEY");

		if (appKey == null) {
			throw new PaySdkException("找不到AppKey!检查Manifest是否配置AppKey.");
		}
		if ("".equals(appKey.trim())) {
			throw new PaySdkException("AppKey不能为空!请检查您的配置!");
		}

		return appKey;
	}

	/**
	 * Same rules as getAppKey, for YJ_APPSECRET.
	 */
	public static String getAppSecret(Context context) {
		String appSecret = getManifestMetaData(context,
				"YJ_APPSECRET");

		if (appSecret == null) {
			throw new PaySdkException("找不到AppSecret!检查Manifest是否配置AppSecret.");
		}
		if ("".equals(appSecret.trim())) {
			throw new PaySdkException("AppSecret不能为空!请检查您的配置!");
		}
		return appSecret;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
		// Returns false when there is no active network.
		if (null == networkInfo) {
			return false;
		}
		return networkInfo.isAvailable();

	}

	public static float getScreenDensity(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.density;
	}

	public static void runInBackground(Context context) {
		com.sj4399.pay.async.BackgroundExecutor.execute(new BackgroundTask(context));

	}

	/**
	 * 获取共享资源的缓存目录的绝对路径
	 * @param context
	 * @return 若获取失败，返回null
	 */
	public static String getSdkCacheDir(Context context) {
		// With external storage mounted, this is a per-package folder under a shared directory,
		// ending with a separator. Otherwise it is the app's internal cache path without a
		// trailing separator. An IOException leaves null.
		String sdkCacheDir = null;
		try {
			if (isExternalStorageMounted()) {
				sdkCacheDir = Environment.getExternalStorageDirectory()
						.getCanonicalPath()
						+ File.separator
						+ "sdkvendor"
						+ File.separator
						+ context.getPackageName()
						+ File.separator;
				if (!new File(sdkCacheDir).exists()) {
					new File(sdkCacheDir).mkdirs();
				}
			} else {  
				sdkCacheDir = context.getCacheDir().getCanonicalPath();
			}
		} catch (IOException e) {

		}

		return sdkCacheDir;
	}
}
