/*
 * Static helpers for a payment SDK. They build query strings from Bundles and maps, and an HTTPS
 * login authorize URL from manifest meta-data and the session's username history. They derive a
 * client id by MD5-hashing the app key, and offer small device checks, toast display and
 * background task submission. The login URL follows one path: buildLoginUrl calls getClientId,
 * which reads the key through getAppKey and readMetaData and hashes it with md5; the finished
 * Bundle then goes to buildUri.
 */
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
import com.sj4399.pay.model.SessionManager;
import com.sj4399.pay.task.TaskExecutor;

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
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SdkUtils {
    /**
     * Joins key=value pairs with "&" in the Bundle's key-set order, URL-encoding only the values
     * with the default encoding, so {a:"x y"} gives "a=x+y". Keys are written as they are.
     */
    public static String encodeBundle(Bundle bundle){
        if(bundle==null)return "";
        StringBuilder b=new StringBuilder();
        boolean first = true;
        for (String key: bundle.keySet()) {
            // The first flag puts "&" only between pairs, never before the first or after the
            // last.
            if (first) {
                first = false;
            } else {
                b.append("&");
            }
            b.append(key+"="+URLEncoder.encode(bundle.getString(key)));
        }
        return b.toString();
    }

    /**
     * Works like encodeBundle for a raw HashMap. Keys and values are cast to String, so any other
     * type throws ClassCastException.
     */
    public static String encodeMap(HashMap map){
        if(map==null)return "";
        StringBuilder b=new StringBuilder();
        boolean first = true;
        for (String key: (Set<String>) map.keySet()) {
            if (first) {
                first = false;
            } else {
                b.append("&");
            }
            b.append(key + "=" + URLEncoder.encode((String) map.get(key)));
        }
        return b.toString();
    }

    /**
     * Unlike encodeBundle, both keys and values are encoded with the given charset, and null
     * values become empty.
     */
    public static String encodeBundleWithCharset(Bundle bundle,String charset) {
        if(bundle==null ){return "";}
        StringBuilder b = new StringBuilder();
        boolean first = true;
        for (String key : bundle.keySet())
        {
            if (first)
              first = false;
            else
              b.append("&");
            try
            {
              b.append(URLEncoder.encode(key, charset)).append("=").append(URLEncoder.encode(bundle.getString(key) == null ? "" : bundle.getString(key), charset));
            }
            catch (UnsupportedEncodingException e)
            {
            }
        }
        return b.toString();
    }
    /**
     * The scheme is always https; the Bundle must not be null, because its key set is read
     * directly.
     */
    public static Uri buildUri(final String authority, final String path, final Bundle parameters) {
        return buildUriWithScheme(authority,path,parameters,"https");
    }

    private static Uri buildUriWithScheme(final String authority, final String path,final Bundle parameters,String scheme) {
        final Uri.Builder builder = new Uri.Builder();
        builder.scheme(scheme);
        builder.authority(authority);
        builder.path(path);

        // Only String values become query parameters, and any other type is skipped. Uri.Builder
        // percent-encodes each key and value itself.
        for (final String key : parameters.keySet()) {
            final Object parameter = parameters.get(key);
            if (!(parameter instanceof String)) {
                continue;
            }
            builder.appendQueryParameter(key, (String) parameter);
        }
        return builder.build();
    }

    /**
     * Builds an OAuth authorize URL that asks for a token response and carries the hashed client
     * id.
     */
    public static String buildLoginUrl(Context mContext){
        Bundle bundle = new Bundle();
        bundle.putString("client_id", getClientId(mContext));
        bundle.putString("redirect_uri", "http://www.gamecenter.example");
        bundle.putString("response_type", "token");
        bundle.putString("auth_action", "LOGIN");

        // The history is copied before it is reversed, so the session's own list keeps its order.
        // A history of [a,b,c] is sent as "c|b|a".
        if(SessionManager.getInstance().getHistory()!=null){
            List datas = new ArrayList<String>();
            datas.addAll(SessionManager.getInstance().getHistory());
            Collections.reverse(datas);
            bundle.putString("username_history", joinUsernames(datas));
            bundle.putString("expand_ext_login_list", "true");
        }

        final Uri uri=buildUri("ptlogin.vendor.example", "oauth2/authorize.do", bundle);
        return uri.toString();
    }

    /**
     * Each name is URL-encoded and then joined with "|", so an empty list gives "". buildUri
     * encodes the result again, so "a b" becomes "a+b" here and "a%2Bb" in the final URL.
     */
    public static String joinUsernames(List users){
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for(String user:(List<String>) users){
            if(first){
                first = false;
            }else{
                sb.append("|");
            }
            sb.append(URLEncoder.encode(user));
        }
        return sb.toString();
      }

    /**
     * 内部规则
     * A numeric app key is parsed first, so "007" is hashed as "7", while a non-numeric key is
     * used as written. getAppKey throws if the key is missing or blank.
     */
    public static String getClientId(Context c){
     String appKey = getAppKey(c);
     String u_id;
     // Keys outside int range, such as "99999999999", also fail to parse and are used as written.
     // "-5" parses and stays "-5".
     try {
       u_id="sjvendor"+Integer.valueOf(appKey);
       }catch (NumberFormatException e){
           u_id="sjvendor"+appKey;
       }
     return md5(u_id);
    }

    /**
     * A missing key and a blank one throw PaySdkException with different messages. The key that is
     * returned is not trimmed.
     */
    public static String getAppKey(Context mContext){
        String appKey= readMetaData(mContext, "YJ_APPKEY");
        if(appKey==null){throw new PaySdkException("找不到AppKey!检查Manifest是否配置AppKey.");}
        if(appKey.trim().equals("")){throw new PaySdkException("AppKey不能为空!请检查您的配置!");}
        return appKey;
    }
    public static String getAppSecret(Context mContext){
        String appSecret = readMetaData(mContext, "YJ_APPSECRET");
        if(appSecret==null){throw new PaySdkException("找不到AppSecret!检查Manifest是否配置AppSecret.");}
        if(appSecret.trim().equals("")){throw new PaySdkException("AppSecret不能为空!请检查您的配置!");}
        return appSecret;
    }

    private static final String TAG = SdkUtils.class.getSimpleName();

    /**
     * 读取meta-data
     * A purely numeric manifest value is read as an Integer and turned into text here. Returns
     * null when package info or the key is missing.
     */
    private static String readMetaData(Context mContext,String key) {
        ApplicationInfo appInfo = null;
        String value=null;
        try {
            // If package info cannot be read, the failure is swallowed and appInfo stays null, so
            // the method returns null.
            appInfo = mContext.getPackageManager().getApplicationInfo(
                    mContext.getPackageName(), PackageManager.GET_META_DATA);
        } catch (Exception e) {
        }

        if (appInfo != null) {
            Object obj=null;
            try {
                // When the app declares no meta-data, metaData is null. The resulting exception is
                // caught and logged, and obj stays null.
                obj=appInfo.metaData.get(key);
            } catch (Exception e) {
                Log.e(TAG,"检查Manifest文件中meta-data是否配置"+key);
            }
            if (obj instanceof Integer) {
                value=String.valueOf(obj);
            }else {
                value= (String) obj;
            }
        }
        return value;
    }


    /**
     * Hashes the string's bytes in the platform default charset. It returns null only when MD5 is
     * unavailable.
     */
    public static final String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(s.getBytes());
            byte[] bs = digest.digest();
            int hl = bs.length;
            StringBuilder b=new StringBuilder(hl<<1);
            for (int i = 0; i < hl; i++) {
                // The byte is masked before the shift so a negative byte is not sign-extended.
                // Each byte becomes two lowercase hex digits, high nibble first, so 0x0A gives
                // "0a" and the result is always 32 characters long.
                b.append(Character.forDigit((bs[i] & 0xF0) >> 4, 16));
                b.append(Character.forDigit(bs[i] & 0x0F, 16));
            }
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isNetworkAvailable(Context c){
        ConnectivityManager mConnectivityManager = (ConnectivityManager)c.getSystemService(c.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo returns null, and that is reported as
        // unavailable.
        if(mNetworkInfo==null){return false;}
        return mNetworkInfo.isAvailable();
      }

    /**
     * Accepts 1 to 35 letters or digits, as charge's toast says, and the whole name must match.
     */
    public static boolean isValidUsername(String username){
        Pattern p = Pattern.compile("[0-9a-zA-Z]{1,35}");
        Matcher m = p.matcher(username);
        return m.matches();
    }

    public static void showToast(Context c, String desc){
     Toast.makeText(c,desc,Toast.LENGTH_SHORT).show();
    }

    public static float getDensity(Context c){
     DisplayMetrics dm = c.getResources().getDisplayMetrics();
      return dm.density;
    }

    public static boolean isExternalStorageMounted(){
     return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }

    public static void runInBackground(final Context c){
        // Hands a BackgroundTask built from the context to TaskExecutor, and returns without
        // waiting for it.
        TaskExecutor.execute(new BackgroundTask(c));
    }


    /**
     * 获取共享资源的缓存目录的绝对路径
     * @return 若获取失败，返回null
     */
    public static String getStoragePath(Context mContext) {
        try {
            // With storage mounted, the result is "<external root>/sdkvendor/<package>/" with a
            // trailing separator, and the folder is created if absent. Otherwise it is the app's
            // cache directory, with no trailing separator.
            if (isExternalStorageMounted()) {
                String canonicalPath = Environment.getExternalStorageDirectory().getCanonicalPath();
                String filePath = canonicalPath + File.separator + "sdkvendor" + File.separator + mContext.getPackageName() + File.separator;
                if (!(new File(filePath).exists())) {
                    new File(filePath).mkdirs();
                }
                return filePath;
            }else {
                return mContext.getCacheDir().getCanonicalPath();
            }
        } catch (IOException e) {
        }
        return null;
    }
}
