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

import cn.m4399.recharge.core.RechargeManager;
import cn.m4399.recharge.pay.PayFailureHandler;
import cn.m4399.recharge.mvcenter.Order;
import cn.m4399.recharge.mvcenter.Result;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.NetUtils;
import cn.m4399.recharge.widgets.AliPopupWindow;
import cn.m4399.recharge.widgets.ApkDownloadDialog;
import cn.m4399.recharge.widgets.MyProgressDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 使用WebView的方式进行充值
 */
public class PayWebActivity extends BaseActivity {
	WebView webView;
	MyProgressDialog progressDialog;

	String payType;
	String payUrl;
	AliPopupWindow installHintPopup;

	private boolean payPackageAdded;
	private PackageAddedReceiver packageReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupWindow();
		// 加载对应的布局
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(RLayout("m4399_rec_page_pay_web"));

		// 获取传递过来的order对象
		order = getIntent().getParcelableExtra("order");

		// 获取传递过来的支付类型和payUrl
		payType = getIntent().getStringExtra("pay_type");
		payUrl = getIntent().getStringExtra("pay_url");

		// 页面控件初始化
		this.webView = (WebView) findViewById(RId("pay_webview"));

		// 初始化webView
		initWebView();

		payPackageAdded = false;
		// 注册广播
		registerPackageReceiver();
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initWebView() {
		WebSettings webSettings = webView.getSettings();
		// 设置webView支持js
		webSettings.setJavaScriptEnabled(true);
		// 设置webView支持页面缩放
		webSettings.setSupportZoom(true);
		// 设置webView提供缩放控件
		webSettings.setBuiltInZoomControls(true);

		WebViewClient client = new PayWebViewClient();
		webView.setWebViewClient(client);
		progressDialog = MyProgressDialog.create(PayWebActivity.this, RStringStr("on_loading"));
		webView.loadUrl(payUrl);
	}

	/**
	 * 根据当前横竖屏状态创建悬浮窗口
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (payType.equals("71")) {
			// 关闭之前创建的悬浮窗口，避免重复叠加
			if (installHintPopup != null) {
				installHintPopup.dismiss();
			}
			installHintPopup = new AliPopupWindow(this, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final ApkDownloadDialog hintDialog = new ApkDownloadDialog(PayWebActivity.this,
							RLayout("m4399_rec_dialog_install_hint"), RStyle("MyDialog"));
					hintDialog.setCancelListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							hintDialog.hide();
						}
					});
					hintDialog.show();
				}
			});

			if (installHintPopup != null) {
				DisplayMetrics dm = getResources().getDisplayMetrics();
				int orientation = getResources().getConfiguration().orientation;
				// 横屏状态显示对应提示信息
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					installHintPopup.setWidth(dm.widthPixels / 6);
					installHintPopup.setHeight(dm.heightPixels / 9);
					installHintPopup.showAtLocation(webView, Gravity.TOP | Gravity.RIGHT, 20, 60);
					// 竖屏状态显示对应提示信息
				} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					installHintPopup.setWidth(dm.widthPixels / 4);
					installHintPopup.setHeight(dm.heightPixels / 16);
					installHintPopup.showAtLocation(webView, Gravity.TOP | Gravity.RIGHT, 20, 60);
				}
			}
		}
	}

	/**
	 * 在Activity销毁之前，关闭悬浮提示窗口
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (installHintPopup != null) {
			installHintPopup.dismiss();
		}
		if (packageReceiver != null) {
			unregisterReceiver(packageReceiver);
		}
	}

	/**
	 * 支付宝管家安装完成后获取订单信息
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (payPackageAdded && payType.equals("71")) {
			Order order = getIntent().getParcelableExtra("order");
			resumePayWithOrder(order);
		}
	}

	/**
	 * 使用快捷订单恢复继续支付
	 * 
	 * @param order
	 *            传递过来的订单信息
	 */
	private void resumePayWithOrder(Order order) {
		order.getPayInfo().setChannelId("77");
		channel = RechargeManager.getChannel(Integer.parseInt(payType));
		channel.attach(this);
		channel.payHandler.submit(order); // 充值提交
		payPackageAdded = false;
	}

	private class OrderQueryTask implements Runnable {
		String queryUrl;
		Handler handler;
		boolean hasMsgParam;

		public OrderQueryTask(String queryUrl, Handler handler) {
			this.queryUrl = queryUrl;
			this.handler = handler;
			this.hasMsgParam = matches("msg=", queryUrl);
		}

		@Override
		public void run() {
			// 这两个参数准备返回客户端
			int resultCode; // 支付状态
			String resultMessage = null; // 服务器返回来的信息，可能是充值成功的下发信息

			// 请求服务器，查询订单是否付款成功
			String stringJson = NetUtils.get(this.queryUrl);

			// 解析返回来的字符串
			JSONObject resultJson = NetUtils.analyzeResponse(stringJson);
			FtnnLog.d("PayWebActivity", "Json: " + resultJson);
			String eOrder = null;
			boolean payCodeSubmitted = false;
			if (resultJson == null) {
				// 无论各种错误，支付结果都未知
				resultCode = 7001;
			} else {
				eOrder = resultJson.optString("ordernum");
				// 返回的订单号与支付链接中的一致
				if (eOrder.equals(payUrl.split("order=")[1].split("&")[0])) {
					payCodeSubmitted = true;
				}
				String orderStatus = resultJson.optString("stat");
				String payStatus = resultJson.optString("order_stat");
				if (orderStatus.equals("success") && payStatus.equals("1") && hasMsgParam == false) {
					resultCode = 9000;
					payCodeSubmitted = false;
					resultMessage = Result.getDefaultMessage(PayWebActivity.this, resultCode);
				} else if (hasMsgParam && matches("card-99", queryUrl)) { // 点卡延时处理
					resultCode = 9001;
					payCodeSubmitted = false;
					resultMessage = Result.getDefaultMessage(PayWebActivity.this, resultCode);
				} else {
					if (resultJson.opt("msg") == JSONObject.NULL) {
						resultCode = 7001;
						resultMessage = Result.getDefaultMessage(PayWebActivity.this, resultCode);
					} else {
						resultMessage = resultJson.optString("msg");
						if (resultMessage == null || resultMessage.length() == 0) {
							resultCode = 7001;
						} else {
							resultCode = 0;
						}
					}
				}
			}
			if (resultMessage == null) {
				resultMessage = Result.getDefaultMessage(PayWebActivity.this, resultCode);
			}

			// 依据上面获得的信息构造结果对象
			Result result = new Result(resultCode, resultMessage, payType, eOrder, payCodeSubmitted ? 1 : 0);

			// 在主线程里处理返回的结果
			Message msg = handler.obtainMessage(105);
			msg.obj = result;
			msg.sendToTarget();
		}
	}

	private void finishWithResult(Result result) {
		PayFailureHandler.handleResult(this, result, order);
		finish();
	}

	/**
	 * 判断input中是否能找到与regex匹配的内容
	 * 
	 * @param regex
	 *            正则表达式
	 * @param input
	 *            需要进行正则匹配的输入字符串
	 * @return 是否匹配成功
	 */
	private boolean matches(String regex, String input) {
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(input);
		return m.find();
	}

	@Override
	public void onGotoPayButtonClicked(View v) {
	}

	private class PayWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			super.shouldOverrideUrlLoading(view, url);
			// 返回false，则把url的执行交给系统处理; 返回true，则拦截url，自定义执行
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (matches("pay_info_display.php", url)) {
				// 中止加载web页面
				view.stopLoading();
				String eOrder = url.split("(order=)|&")[1];
				String message = Result.getDefaultMessage(PayWebActivity.this, 4000);
				Result res = new Result(4000, message, payType, eOrder, 0);
				finishWithResult(res);
			} else if (matches("ac=display", url)) {
				// 中止加载web页面
				view.stopLoading();
				// 在子线程中查询订单结果
				Thread send = new Thread(new OrderQueryTask(url, mHandler));
				send.start();
			}
			progressDialog.showDialog();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressDialog.hideDialog();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}

	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 105:
				finishWithResult((Result) msg.obj);
				break;
			}
			return false;
		}
	});

	private class PackageAddedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())
					&& intent.getDataString().endsWith("com.alipay.android.app")) {
				payPackageAdded = true;
			}
		}
	}

	private void registerPackageReceiver() {
		packageReceiver = new PackageAddedReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addDataScheme("package");
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		registerReceiver(packageReceiver, intentFilter);
	}
}
