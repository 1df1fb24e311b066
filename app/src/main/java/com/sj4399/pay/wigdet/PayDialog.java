/*
 * Shows the game's web pay page in a BaseWebDialog. Each finishPay call reports one outcome to the
 * listener: onComplete with the JSON result if the page has reported a paid order, otherwise
 * onCancel. The page calls the local_obj bridge, PayHandler stores the result in paySucceeded and
 * payResult on the main thread, and finishPay, reached from a key or the close button, reads them
 * and dismisses the dialog.
 */
package com.sj4399.pay.wigdet;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.sj4399.pay.internal.SdkUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class PayDialog extends BaseWebDialog {
    private static final String TAG = PayDialog.class.getSimpleName();
    private String payUrl;
    boolean paySucceeded = false;
    String payResult;
    private OnYjPayResultListener resultListener;
    private PayJsBridge jsBridge;

    Handler payHandler = new PayHandler(this);


    public PayDialog(Context context, HashMap params, OnYjPayResultListener listener) {
        super(context, listener);
        jsBridge = new PayJsBridge(this);
        this.resultListener = listener;
        // The pay parameters are encoded by SdkUtils.encodeMap and appended as the query string.
        this.payUrl = new StringBuilder().append("http://pay.gamecenter.example/pay?").append(SdkUtils.encodeMap(params)).toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bridge is registered before loadUrl so the page can call local_obj from its first
        // load.
        webView.addJavascriptInterface(jsBridge, "local_obj");
        webView.setWebViewClient(new PayWebClient(this));
        webView.loadUrl(payUrl);
        closeButton.setOnClickListener(new PayCancelClickListener(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Once the pay has succeeded, any key, not only back, closes the dialog with the result.
        if (paySucceeded) {
            finishPay();
            return true;
        } else {
            if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
                webView.goBack();
                return true;
            } else if (!webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
                finishPay();
                cancelTimeout();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
    }

    final void finishPay() {
        if (paySucceeded) {
            resultListener.onComplete(payResult);
        } else {
            resultListener.onCancel();
        }
        dismiss();
    }

    /**
     * For code 10000 and data ok, this gives {"code":10000,"result":"ok"}; JSONObject.quote adds
     * the quotes and escapes quotes and backslashes in the data.
     */
    final String buildResultJson(int code, String payResult) {
        StringBuilder builder = new StringBuilder();
        builder.append("{").append("\"code\"").append(":");
        builder.append(code).append(",");
        builder.append("\"result\"").append(":");
        builder.append(JSONObject.quote(payResult)).append("}");

        return builder.toString();
    }

    /**
     * The message is delivered on the handler's own thread, which moves the bridge's report off
     * the JavaScript thread.
     */
    final void sendMessage(Handler handler, int what, Object obj) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        msg.sendToTarget();
    }
}
