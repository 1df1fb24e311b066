/*
 * Full-screen translucent dialog that hosts a WebView, a loading overlay and a close button, which
 * subclasses attach to their own WebViewClient and content. These views exist only after onCreate,
 * so subclasses touch them after super.onCreate. Page-load callbacks pair startTimeout with
 * cancelTimeout, so at most one timer is pending. showNetworkError guards its alert with
 * networkAlertShown, so repeated failures raise it once until the alert's button resets the flag.
 */
package com.sj4399.pay.wigdet;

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

public class BaseWebDialog extends Dialog {


    protected Context context;
    protected WebView webView;
    protected LoadingDialog loadingDialog;
    private FrameLayout rootLayout;
    protected ImageView closeButton;
    String blankHtml = "<html><body></body></html>";
    protected boolean networkAlertShown = false;
    CancelListener listener;
    /**
     * Delay before the timeout task first runs: 25 * 1000 = 25000 ms.
     */
    private long timeoutMillis = 25 * 1000;
    private Timer timeoutTimer;
    private TimerTask timeoutTask;
    Handler handler = new DialogHandler(this);

    protected BaseWebDialog(Context context, CancelListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        rootLayout = new FrameLayout(getContext());
        // The order matters: setupCloseButton adds its bar into webView, so setupWebView must run
        // first.
        setupLoadingDialog();
        setupWebView();
        setupCloseButton();
        addContentView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void setupWebView() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        root.setLayoutParams(rootParams);
        webView = new WebView(context);
        webView.setLayoutParams(rootParams);
        root.addView(webView);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(true);
        // Pages are always fetched from the network, never from the WebView cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setDefaultTextEncodingName("UTF-8");
        rootLayout.addView(root);
    }

    private void setupCloseButton() {
        closeButton = new ImageView(getContext());
        int closeIcon = ResourceUtils.getResourceId("yj_dlg_close_normal");
        closeButton.setImageResource(closeIcon);
        // Stays hidden until BaseWebClient.onPageFinished makes it visible after the first page
        // finishes.
        closeButton.setVisibility(View.INVISIBLE);
        // Sized in dp: 48×42 dp becomes 96×84 px at density 2.
        int closeButtonWidth = (int) (48 * SdkUtils.getDensity(context));
        int closeButtonHeight = (int) (42 * SdkUtils.getDensity(context));
        RelativeLayout topbar = new RelativeLayout(getContext());
        topbar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(closeButtonWidth, closeButtonHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        topbar.addView(closeButton, layoutParams);
        // The bar is a child of the WebView itself, so the button is drawn over the page, aligned
        // right.
        webView.addView(topbar);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    public void dismiss() {
        // The loading overlay is a separate dialog, so it must be closed here or it would stay on
        // screen.
        if (loadingDialog.isShowing()) loadingDialog.dismiss();
        super.dismiss();
    }

    private void setupLoadingDialog() {
        loadingDialog = new BackableLoadingDialog(this, getContext());
        loadingDialog.setMessage("正在处理...");
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Arms a single timer only when none is pending, so the first deadline stands until
     * cancelTimeout clears it.
     */
    void startTimeout(String url) {
        if (timeoutTimer == null) {
            timeoutTimer = new Timer();
            timeoutTask = new TimeoutTask(this, url);
            timeoutTimer.schedule(timeoutTask, timeoutMillis, 1);
        }
    }

    protected void cancelTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer.purge();
            // Clearing the fields lets the next startTimeout create a fresh Timer; a cancelled
            // Timer cannot be scheduled again.
            timeoutTask = null;
            timeoutTimer = null;
        }
    }

    /**
     * The alert appears once and stays flagged until its button is pressed; that button also
     * dismisses the dialog passed in here.
     */
    public void showNetworkError(Dialog dialog) {
        if (!networkAlertShown) {
            networkAlertShown = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                    .setMessage("网络异常,请检查网络!")
                    .setCancelable(false)
                    .setPositiveButton("返回游戏",
                            new ReturnClickListener(this, dialog));
            builder.create();
            builder.show();
        }
    }
}
