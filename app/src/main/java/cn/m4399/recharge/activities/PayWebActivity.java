/*
 * Hosts a WebView that loads the "pay_url" extra and turns some of the pages it starts into a pay
 * result. PayWebViewClient checks each page start. A "pay_info_display.php" URL yields code 4000
 * at once. An "ac=display" URL starts OrderStatusTask on a new thread, which reads the order
 * status and posts a Result with what 105 to mHandler. mHandler then opens the result page and
 * finishes. For pay type "71", a floating popup offers an install hint, and PackageAddedReceiver
 * sets awaitingAlipay so that onResume pays again through the channel handler.
 */
package cn.m4399.recharge.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.recharge.core.RechargeConfig;
import cn.m4399.recharge.pay.PayHandler;
import cn.m4399.recharge.mvcenter.Order;
import cn.m4399.recharge.mvcenter.Result;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.NetUtils;
import cn.m4399.recharge.widgets.FloatingPopup;
import cn.m4399.recharge.widgets.HintDialog;
import cn.m4399.recharge.widgets.MyProgressDialog;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class PayWebActivity extends BaseActivity {

    WebView payWebView;
    String  payType;
    String  payUrl;
    /**
     * Set to true only by PackageAddedReceiver, and cleared in onCreate and resumePay. It is read
     * only in onResume.
     */
    private boolean awaitingAlipay;

    FloatingPopup floatingPopup;
    private PackageAddedReceiver installReceiver;
    MyProgressDialog loadingDialog;

    /**
     * Built during construction on the activity's thread, so results posted by OrderStatusTask
     * reach showPayResult on the UI thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 105:
                    showPayResult((Result) msg.obj);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        // requestWindowFeature must come before setContentView, or Android throws
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(RLayout("m4399_rec_page_pay_web"));

        order = getIntent().getParcelableExtra("order");
        payType = getIntent().getStringExtra("pay_type");
        payUrl = getIntent().getStringExtra("pay_url");

        payWebView = (WebView) findViewById(RId("pay_webview"));
        // initWebView loads payUrl, so the intent extras must be read before it.
        initWebView();
        this.awaitingAlipay = false;
        // Paired with the unregisterReceiver call in onDestroy.
        registerInstallReceiver();
    }

    @SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
    private void initWebView() {
        WebSettings settings = payWebView.getSettings();
        settings.setJavaScriptEnabled(true); // 支持js
        settings.setSupportZoom(true); // 支持缩放
        settings.setBuiltInZoomControls(true); // 启用内置缩放装置

        payWebView.setWebViewClient(new PayWebViewClient());
        loadingDialog = MyProgressDialog.create(this, this.RStringStr("on_loading"));
        payWebView.loadUrl(payUrl);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (payType.equals("71")) {
            // 关闭之前创建的悬浮窗口，避免重复叠加
            if (floatingPopup != null) {
                floatingPopup.dismiss();
            }
            // A new popup is built on every focus gain or loss, which is why any earlier one is
            // dismissed first.
            floatingPopup = new FloatingPopup(this, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final HintDialog hintDialog = new HintDialog(PayWebActivity.this, RLayout("m4399_rec_dialog_install_hint"), RStyle("MyDialog"));
                    hintDialog.setCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hintDialog.hide();
                        }
                    });
                    hintDialog.show();
                }
            });
            if (floatingPopup != null) {
                DisplayMetrics dm = getResources().getDisplayMetrics();
                int orientation = getResources().getConfiguration().orientation;
                // Example: a 1920x1080 landscape screen gives a 320x120 popup, and a 1080x1920
                // portrait screen gives 270x120. Any other orientation value shows nothing.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    floatingPopup.setWidth(dm.widthPixels / 6);
                    floatingPopup.setHeight(dm.heightPixels / 9);
                    floatingPopup.showAtLocation(payWebView, Gravity.RIGHT | Gravity.TOP, 20, 60);
                } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    floatingPopup.setWidth(dm.widthPixels / 4);
                    floatingPopup.setHeight(dm.heightPixels / 16);
                    floatingPopup.showAtLocation(payWebView, Gravity.RIGHT | Gravity.TOP, 20, 60);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (floatingPopup != null) {
            floatingPopup.dismiss();
        }
        if (installReceiver != null) {
            unregisterReceiver(installReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pays only after the receiver has seen the package install, and only for type "71".
        if (awaitingAlipay && payType.equals("71")) {
            resumePay(getIntent().getParcelableExtra("order"));
        }
    }

    @Override
    public void onGotoPayButtonClicked(View v) {

    }

    private void resumePay(Order order) {
        order.copy().setOrderId("77");
        // The channel is looked up from the numeric pay type. createHandler must run before
        // handler.pay uses the handler.
        payChannel = RechargeConfig.getChannelById(Integer.parseInt(payType));
        payChannel.createHandler(this);
        payChannel.handler.pay(order);
        // Cleared so that a later resume does not start the payment again.
        awaitingAlipay = false;
    }
    
    private void showPayResult(Result result) {
        PayHandler.startResultPage(this, result, order);
        // Finishing removes the web page from the back stack, so Back does not return to it after
        // the result page.
        finish();
    }

    private class PayWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            super.shouldOverrideUrlLoading(view, url);
            // Returning false lets the WebView load every URL itself. Results are caught in
            // onPageStarted instead.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The pattern is a regex, so its "." matches any character.
            if (matchesPattern("pay_info_display.php", url)) {
                view.stopLoading();
                // Example: "h/pay_info_display.php?order=123&x=1" splits on "order=" or "&" into
                // "h/pay_info_display.php?", "123" and "x=1", so index 1 is "123".
                String orderNum = url.split("(order=)|&")[1];
                int code = 4000;
                String text = Result.resolveMessage(PayWebActivity.this, code);
                Result result = new Result(code, text, payType, orderNum, 0);
                showPayResult(result);
            } else if (matchesPattern("ac=display", url)) {
                view.stopLoading();
                new Thread(new OrderStatusTask(url, mHandler)).start();
            }

            // Also runs for the intercepted URLs. onPageFinished hides the dialog again.
            loadingDialog.showDialog();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loadingDialog.hideDialog();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    private boolean matchesPattern(String pattern, String url) {
        // The pattern is compiled on every call, and find matches anywhere in the URL.
        return Pattern.compile(pattern).matcher(url).find();
    }

    private class OrderStatusTask implements Runnable {
        String url;
        Handler handler;
        /**
         * Checked once, on the URL the task was created with.
         */
        boolean hasMsgParam;

        public OrderStatusTask(String url, Handler handler) {
            this.url = url;
            this.handler = handler;
            hasMsgParam = matchesPattern("msg=", url);
        }

        @Override
        public void run() {
            // Does network I/O, which is why this runs on its own thread and not on the UI thread.
            String sResult = NetUtils.get(url);
            JSONObject json = NetUtils.analyzeResponse(sResult);
            FtnnLog.d("PayWebActivity", "Json: " + json);
            
            int code = 0;
            String orderNum = null;
            String text = null;
            boolean processed = false;

            if (json == null) {
                // With no parsable response, orderNum stays null and the text is resolved after
                // the branches.
                code = 7001;
            } else {
                orderNum = json.optString("ordernum");
                
                // ordernum与支付链接中的订单号一致时，processed为true
                if (orderNum.equals(payUrl.split("order=")[1].split("&")[0])) {
                    processed = true;
                }
                
                String stat = json.optString("stat");
                String orderStatus = json.optString("order_stat");
                // 成功支付
                if (stat.equals("success") && orderStatus.equals("1") && !hasMsgParam) {
                    code = 9000;
                    text = Result.resolveMessage(PayWebActivity.this, code);
                    processed = false;
                } 
                // 稍后到账
                else if (hasMsgParam && matchesPattern("card-99", url)) {
                    code = 9001;
                    text = Result.resolveMessage(PayWebActivity.this, code);
                    processed = false;
                } 
                // 支付出错
                else {
                    Object obj = json.opt("msg");
                    // opt returns JSONObject.NULL for an explicit JSON null, while optString
                    // returns an empty string for a missing key.
                    if (obj == JSONObject.NULL) {
                        code = 7001;
                        text = Result.resolveMessage(PayWebActivity.this, code);
                    } else {
                        text = json.optString("msg");
                        if (text == null || text.length() == 0) {
                            code = 7001;
                        }
                    }
                }
            }

            // Fall back to the message for the result code.
            if (text == null) {
                text = Result.resolveMessage(PayWebActivity.this, code);
            }

            // Send the result to UI thread.
            Result result = new Result(code, text, payType, orderNum, (processed) ? 1 : 0);
            // Uses what 105, the only value mHandler acts on. sendToTarget queues the message on
            // the handler's thread.
            Message msg = handler.obtainMessage(105);
            msg.obj = result;
            msg.sendToTarget();
        }
    }

    // Monitor the status of Alipay package.
    private void registerInstallReceiver() {
        installReceiver = new PackageAddedReceiver();
        IntentFilter filter = new IntentFilter();
        // Package broadcasts carry a "package:" data URI, so without this scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        registerReceiver(installReceiver, filter);
    }

    private class PackageAddedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())
                    && intent.getDataString().endsWith("com.alipay.android.app")) {
                awaitingAlipay = true;
            }
        }
    }
}
