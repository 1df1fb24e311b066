package com.sj4399.pay.wigdet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.sj4399.pay.internal.SdkUtils;

import java.util.HashMap;

public class PayDialog extends WebDialog {
  private static final String TAG = PayDialog.class.getSimpleName();
  boolean payDone = false;
  String result;
  private String payUrl;

  public PayDialog(Context context, HashMap<String, String> params,
      OnYjPayResultListener listener) {
    super(context, listener);
    this.resultListener = listener;
    this.payUrl = "http://mexchange.4399api.net/pay?" + SdkUtils.mapToQueryString(params);
  }

  Handler handler = new PayHandler(this);
  private OnYjPayResultListener resultListener;

  final String buildResultJson(int status, String data) {
    StringBuilder json = new StringBuilder();
    json.append("{");
    json.append("code:").append(status).append(",");
    json.append("result:").append("\"").append(data).append("\"");
    json.append("}");
    return json.toString();
  }

  final void sendMessage(Handler handler, int id, Object message) {
    Message backJsonMsg = handler.obtainMessage();
    backJsonMsg.what = id;
    backJsonMsg.obj = message;
    backJsonMsg.sendToTarget();
  }

  private PayJsBridge jsBridge = new PayJsBridge(this);

  final void finishPay() {
    if (payDone) {
      resultListener.onComplete(result);
    } else {
      resultListener.onCancel();
    }
    this.dismiss();
  }

  @SuppressLint("JavascriptInterface")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    webView.addJavascriptInterface(jsBridge, "local_obj");
    webView.setWebViewClient(new PayWebViewClient(this));
    webView.loadUrl(payUrl);

    closeButton.setOnClickListener(new PayCloseClickListener(this));
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (payDone) {
      finishPay();
      return true;
    }

    if ((webView.canGoBack()) && keyCode == KeyEvent.KEYCODE_BACK) {
      webView.goBack();

      return true;
    } else if ((!webView.canGoBack()) && keyCode == KeyEvent.KEYCODE_BACK) {
      finishPay();
      cancelTimeout();
      return true;
    }

    return super.onKeyDown(keyCode, event);

  }
}
