/*
 * Checks the stored user's access token against a remote checkToken endpoint on a background
 * thread and reports one integer status to the dao's listener on the main thread. The request
 * carries the uid, token, app key and app secret, encoded by SdkUtils and sent with POST. Status 0
 * means the reply's code field was 10000. Status 1 means a non-200 reply or a socket timeout, and
 * 2 covers no stored user, any other code, or any other exception. The listener is read from the
 * dao only when the result is delivered, so UserDao.verifyToken must set it before calling
 * execute.
 */
package com.sj4399.pay.model;

import android.os.AsyncTask;
import android.os.Bundle;

import com.sj4399.pay.internal.SdkUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class TokenChecker extends AsyncTask<Void, Void, Integer> {
    final UserDao dao;

    TokenChecker(UserDao dao) {
        super();
        this.dao = dao;
    }

    protected Integer checkToken(Void... v) {
        HttpURLConnection mHttpURLConnection = null;
        OutputStream os = null;
        String url = "https://dev.api.vendor.example/Rest?ac=checkToken";
        int result=0;
        User user = dao.getUser();
        // With no stored user it returns 2 before any network work.
        if (user == null) {return 2;}
        Bundle params = new Bundle();
        params.putString("uid", dao.getUser().getUid());
        params.putString("access_token", dao.getUser().getAccessToken());
        params.putString("app_key", SdkUtils.getAppKey(dao.context));
        params.putString("app_secret", SdkUtils.getAppSecret(dao.context));
        try {
            mHttpURLConnection = (HttpURLConnection)new URL(url).openConnection();
            mHttpURLConnection.setConnectTimeout(5000);
            mHttpURLConnection.setReadTimeout(5000);
            mHttpURLConnection.setDoOutput(true);
            mHttpURLConnection.setDoInput(true);
            mHttpURLConnection.setUseCaches(false);
            mHttpURLConnection.setRequestMethod("POST");

            final String data = SdkUtils.encodeBundleWithCharset(params, "UTF-8");
            final byte[] bytes = data.getBytes("UTF-8");
            os = mHttpURLConnection.getOutputStream();
            os.write(bytes);
            os.close();

            if (mHttpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                final InputStream is = mHttpURLConnection.getInputStream();
                final byte[] buffer = new byte[1024];
                final StringBuffer sb=new StringBuffer();
                int count=0;
                while ((count = is.read(buffer)) != -1) {
                    // If the network drops mid-read, reading stops and the partial text is parsed;
                    // parseCode then returns 0, which gives status 2.
                    if (!SdkUtils.isNetworkAvailable(dao.context)) {break;}
                    sb.append(new String(buffer,0,count));
                }
                is.close();
            // Example: a body of {"code":"10000"} parses to 10000 and gives 0; {"code":"40001"}
            // gives 2.
            result= (parseCode(sb.toString())==10000?0:2);
            }else {
                result=1;
            }
        }  catch (SocketTimeoutException e) {
            result=1;
        }catch(Exception e1){
            result=2;
        } finally {
            if (mHttpURLConnection != null) mHttpURLConnection.disconnect();
        }
        return result;
    }

    private int parseCode(String result){
        // A JSON error yields 0. A non-numeric code makes Integer.valueOf throw
        // NumberFormatException, which is not caught here and reaches checkToken's general catch,
        // giving 2.
        if(result==null)return 0;
        try {
            return Integer.valueOf((new JSONObject(result)).getString("code"));
        } catch (JSONException e) {
            System.out.println("JSONException="+e.getMessage());
        }
        return 0;
    }

    protected void notifyResult(Integer status) {
        dao.listener.onStatus(status);
    }

    @Override
    protected void onPostExecute(Integer result) {
        // AsyncTask runs this on the main thread with the value returned by doInBackground.
        notifyResult(result);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return checkToken(params);
    }
}
