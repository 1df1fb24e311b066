/*
 * Shows a web page in a full-screen translucent dialog. onCreate builds a FrameLayout that holds a
 * vertical container, an optional title bar and a WebView, with a close button stacked over them,
 * plus a separate loading dialog. The page calls back through a JsBridge exposed as settingsObj,
 * and results reach the caller as integer codes on the SettingsListener. startTimeout arms a
 * 20-second Timer whose TimeoutTask may post to DialogHandler, which stops the load and shows one
 * network error alert.
 */
package com.sj4399.pay.settings.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sj4399.pay.internal.SdkUtils;
import com.sj4399.pay.settings.SettingsListener;
import com.sj4399.pay.settings.theme.DrawableUtils;

import java.util.Timer;
import java.util.TimerTask;

public class BaseDialog extends Dialog {
	protected Context context;

	protected WebView webView;
	protected com.sj4399.pay.wigdet.LoadingDialog loadingDialog;

	/**
	 * Blank page that SettingsWebViewClient loads in place of a page that failed.
	 */
	String errorHtml = "<html><body></body></html>";

	/**
	 * Guards showNetworkError so only one alert shows at a time; ReturnGameListener resets it.
	 */
	protected boolean errorShown = false;

	/** 根布局 */
	private FrameLayout contentLayout;

	private LinearLayout webContainer;

	/** 结果回调 */
	protected SettingsListener listener;

	/**
	 * Set only by the two-argument constructor; it also decides whether the close button appears
	 * once a page finishes.
	 */
	boolean showTitleBar = false;

	protected String currentPage = "changePwd";

	protected ImageView closeButton;

	public BaseDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;
	}

	public BaseDialog(Context context, boolean showTitle) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;
		this.showTitleBar = showTitle;
	}

	public void setListener(SettingsListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The root must exist before the init steps add children to it, and the close button is
		// added after the web container so the FrameLayout draws it on top.
		contentLayout = new FrameLayout(getContext());
		initLoadingDialog();
		initWebView();
		initCloseButton();

		addContentView(contentLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@SuppressLint("NewApi")
	private void initWebView() {

		webContainer = new LinearLayout(context);
		webContainer.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		webContainer.setLayoutParams(layoutParams);

		// The title bar goes in first so that it sits above the WebView in the vertical container.
		if (showTitleBar) {
			addTitleBar();
		}

		this.webView = new WebView(context);
		webView.setLayoutParams(layoutParams);
		webContainer.addView(webView);

		// 不显示滚动条
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		JsBridge jsBridge = new JsBridge(this);
		webView.addJavascriptInterface(jsBridge, "settingsObj");

		WebSettings webSetting = webView.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setBuiltInZoomControls(false);

		webSetting.setSupportZoom(true);
		webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);

		webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);

		// 设置编码格式
		webSetting.setDefaultTextEncodingName("UTF-8");
		webSetting.setSavePassword(false);

		contentLayout.addView(webContainer);
	}

	private void addTitleBar() {
		RelativeLayout layout = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(42));

		layout.setLayoutParams(params);
		layout.setBackgroundColor(0xff499de6);

		TextView textView = new TextView(getContext());
		textView.setText("Acme游戏论坛");
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		textView.setTextColor(0xffffffff);
		textView.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		textParams.gravity = Gravity.CENTER;
		textView.setPadding(dp(14), 0, 0, 0);
		textView.setLayoutParams(textParams);

		layout.addView(textView);

		webContainer.addView(layout);
	}

	/**
	 * 初始化关闭按钮，默认隐藏，在页面加载完成后显示
	 */
	private void initCloseButton() {
		this.closeButton = new ImageView(getContext());

		BitmapDrawable drawable = new BitmapDrawable(DrawableUtils.loadBitmap("yj_dlg_close_normal"));
		closeButton.setImageDrawable(drawable);

		// Stays hidden until SettingsWebViewClient shows it after a page finishes, and only when
		// the title bar is on.
		closeButton.setVisibility(View.INVISIBLE);
		closeButton.setOnClickListener(closeClickListener);

		// 48 by 42 dp turned into pixels; at density 2.0 this gives 96 by 84.
		int w = (int) (48 * SdkUtils.getDensity(context));
		int h = (int) (42 * SdkUtils.getDensity(context));
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
		layoutParams.gravity = Gravity.RIGHT;
		contentLayout.addView(closeButton, layoutParams);
	}

	private View.OnClickListener closeClickListener = new CloseClickListener(this);

	@Override
	public void dismiss() {
		// Closing the host also closes its loading dialog so it is not left on screen; this needs
		// onCreate to have run first.
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		super.dismiss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:

			return true;
		default:

			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onBackPressed() {
		// Without history, back closes the dialog and reports the same code as the close button;
		// with history it steps back one page. The listener must be set beforehand.
		if (!webView.canGoBack()) {
			webView.stopLoading();
			dismiss();
			listener.onResult(-300005);
		} else {
			webView.goBack();
		}

	}

	/**
	 * 初始化加载进度框
	 */
	private void initLoadingDialog() {
		loadingDialog = new LoadingDialog(this, getContext());
		loadingDialog.setMessage("正在处理...");
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * 启动webView加载超时定时器
	 */
	private Timer timer;
	private TimerTask timeoutTask;

	private long timeoutMillis = 20000;

	Handler handler = new DialogHandler(this);

	void startTimeout(String url) {
		// Only one timeout runs at a time: a call made while one is pending is ignored, so the
		// first page's deadline stands until cancelTimeout.
		if (timer == null) {
			timer = new Timer();
			timeoutTask = new TimeoutTask(this,url);
			// The first run comes 20 seconds after arming; TimeoutTask cancels the timer itself
			// when its URL starts with https.
			timer.schedule(timeoutTask, timeoutMillis, 1);
		}
	}

	/** 清除当前page的超时判断 */
	protected void cancelTimeout() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timeoutTask = null;
			// Nulled so startTimeout can arm a new Timer for the next page.
			timer = null;
		}
	}

	/**
	 * 显示网络异常提示框
	 * 
	 * @param dialog
	 */
	public void showNetworkError(final Dialog dialog) {
		if (!errorShown) {
			errorShown = true;

			// The button is wired to ReturnGameListener, which closes both this dialog and the
			// dialog passed in.
			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getContext()).setMessage("网络异常,请检查网络!").setCancelable(false)
					.setPositiveButton("返回游戏", new ReturnGameListener(this,dialog));

			dlgAlert.create();
			dlgAlert.show();

		}
	}

	private int dp(int dp) {
		// The result is truncated, so dp(42) at density 1.5 gives 63 px.
		return (int) (dp * SdkUtils.getDensity(context));
	}

}
