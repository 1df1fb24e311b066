package cn.m4399.recharge.utils.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Blocking HTTP calls over HttpURLConnection; callers run them on worker threads.
 */
public class NetUtils {
	private static final int TIMEOUT_MS = 5000;

	/**
	 * Cookie received with the last captcha image; postId sends it back so the check
	 * refers to that image.
	 */
	private static volatile String sessionCookie;

	public static boolean hasNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Form-urlencoded POST; null values are sent as empty. Returns the body, or null on failure.
	 */
	public static String post(String url, HashMap<String, String> params) {
		return request(url, params, null);
	}

	/**
	 * Like post, but sends the session cookie of the last getBitmap fetch.
	 */
	public static String postId(String url, HashMap<String, String> params) {
		return request(url, params, sessionCookie);
	}

	public static String get(String url) {
		return request(url, null, null);
	}

	/**
	 * Returns null on failure. Keeps the response's cookies as the session cookie.
	 */
	public static Bitmap getBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			InputStream in = conn.getInputStream();
			String cookie = readCookie(conn);
			if (cookie != null)
				sessionCookie = cookie;
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * Returns null for a null or non-JSON body.
	 */
	public static JSONObject analyzeResponse(String response) {
		if (response == null)
			return null;
		try {
			return new JSONObject(response);
		} catch (Exception e) {
			return null;
		}
	}

	private static String request(String url, Map<String, String> params, String cookie) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			if (cookie != null)
				conn.setRequestProperty("Cookie", cookie);
			if (params != null) {
				byte[] body = formEncode(params).getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			}
			InputStream in = conn.getInputStream();
			try {
				return readAll(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT_MS);
		conn.setReadTimeout(TIMEOUT_MS);
		conn.setUseCaches(false);
		return conn;
	}

	private static String formEncode(Map<String, String> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0)
				sb.append('&');
			String value = (e.getValue() == null) ? "" : e.getValue();
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(value, "UTF-8"));
		}
		return sb.toString();
	}

	private static String readAll(InputStream in) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;
		while ((n = in.read(chunk)) != -1)
			buf.write(chunk, 0, n);
		return buf.toString("UTF-8");
	}

	/**
	 * Joins the name=value parts of every Set-Cookie header, or null when there is none.
	 */
	private static String readCookie(HttpURLConnection conn) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
			if (!"Set-Cookie".equalsIgnoreCase(e.getKey()))
				continue;
			for (String h : e.getValue()) {
				if (sb.length() > 0)
					sb.append("; ");
				int end = h.indexOf(';');
				sb.append(end < 0 ? h : h.substring(0, end));
			}
		}
		return (sb.length() == 0) ? null : sb.toString();
	}
}
