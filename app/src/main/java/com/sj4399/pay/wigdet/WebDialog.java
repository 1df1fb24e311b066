/*
 * Shows a full-screen translucent dialog that hosts a WebView with a close button over it, a
 * loading spinner and a page-load timeout. onCreate builds these views in a fixed order. The web
 * view clients then show and hide the spinner, arm and disarm the timer, and call
 * showNetworkError, which raises a single alert per dialog. Subclasses load the page and attach
 * the close button's listener.
 */
package com.sj4399.pay.wigdet;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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

import com.sj4399.pay.internal.ResourceUtils;
import com.sj4399.pay.internal.SdkUtils;

import java.util.Timer;
import java.util.TimerTask;

public class WebDialog extends Dialog {
  protected WebView webView;
  protected ImageView closeButton;
  protected LoadingDialog loadingDialog;
  private FrameLayout container;
  protected Context context;
  String emptyHtml = "<html><body></body></html>";
  CancelListener listener;
  protected boolean errorShown = false;

  protected WebDialog(Context context, CancelListener listener) {
    super(context, android.R.style.Theme_Translucent_NoTitleBar);
    this.context = context;
    this.listener = listener;
  }

  /**
   * 1000 * 25 = 25000 ms, the delay before the timeout task first runs.
   */
  private long timeoutMillis = 1000 * 25;
  private Timer timer;
  private TimerTask timerTask;

  void startTimeout(final String url) {
    // While a timer is armed, later calls are ignored, so the first URL and deadline stand until
    // cancelTimeout clears the timer.
    if (timer == null) {
      timer = new Timer();

      timerTask = new TimeoutTask(this, url);

      timer.schedule(timerTask, timeoutMillis, 1);
    }
  }

  Handler timeoutHandler = new DialogHandler(this);

  @SuppressLint("SetJavaScriptEnabled")
  private void createWebView() {
    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);
    LinearLayout.LayoutParams params =
        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
    layout.setLayoutParams(params);

    // webview初始化
    webView = new WebView(context);
    webView.setLayoutParams(params);
    layout.addView(webView);
    webView.setVerticalScrollBarEnabled(false);
    webView.setHorizontalScrollBarEnabled(false);
    WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true); // enable javascript
    settings.setBuiltInZoomControls(false);
    settings.setSupportZoom(true);
    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
    settings.setDefaultTextEncodingName("UTF-8");

    // container must already exist, which onCreate ensures by creating it first.
    container.addView(layout);
  }

  private void createCloseButton() {
    closeButton = new ImageView(getContext());

    closeButton.setImageResource(ResourceUtils.getResourceId("yj_dlg_close_normal"));

    // The button stays hidden until BaseWebViewClient reveals it when a page finishes.
    closeButton.setVisibility(View.INVISIBLE);
    // The size is 48 by 42 density-independent units scaled to pixels, so at density 2.0 it
    // becomes 96 by 84.
    int bmpw = (int) (48 * SdkUtils.getDensity(context));
    int bmph = (int) (42 * SdkUtils.getDensity(context));
    RelativeLayout buttonBar = new RelativeLayout(getContext());
    buttonBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
    RelativeLayout.LayoutParams params =
        new RelativeLayout.LayoutParams(bmpw, bmph);
    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    buttonBar.addView(closeButton, params);
    // The bar is added as a child of the WebView itself, so createWebView must run first.
    webView.addView(buttonBar);
  }

  private void createLoadingDialog() {
    loadingDialog = new WebLoadingDialog(this, getContext());
    loadingDialog.setMessage("正在处理...");
    loadingDialog.setCanceledOnTouchOutside(false);
  }

  protected void cancelTimeout() {
    if (timer != null) {
      timer.cancel();
      timer.purge();
      // Both fields are nulled so the next startTimeout can arm a fresh timer.
      timerTask = null;
      timer = null;
    }
  }

  public void showNetworkError(final Dialog current) {
    // This class never clears errorShown, so after the first alert, later calls from lost network
    // or load errors show nothing.
    if (!errorShown) {

      errorShown = true;
      AlertDialog.Builder builder =
          new AlertDialog.Builder(getContext()).setMessage("网络异常,请检查网络!").setCancelable(false)
              .setPositiveButton("返回游戏", new NetworkErrorClickListener(this, current));
      builder.create();
      builder.show();
    }

  }

  @Override
  public void dismiss() {
    // This relies on onCreate having created loadingDialog, and it closes the spinner together
    // with the dialog.
    if (loadingDialog.isShowing()) {
      loadingDialog.dismiss();
    }
    super.dismiss();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // 无标题
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // 全屏
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);

    // Order matters here: the web view goes into container and the close button into the web view,
    // and the window feature is requested before addContentView.
    container = new FrameLayout(getContext());
    createLoadingDialog();
    createWebView();
    createCloseButton();
    addContentView(container, new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The search key is swallowed so it has no effect on the dialog.
    if (keyCode == KeyEvent.KEYCODE_SEARCH) {
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }


}
