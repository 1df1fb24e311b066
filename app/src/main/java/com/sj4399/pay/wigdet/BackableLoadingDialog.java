/*
 * Loading overlay whose back key is tied to the web dialog that owns it. When the owner's WebView
 * has history, back stops the page load and hides only this overlay. On the first page it cancels
 * the owner's timeout, stops loading, reports cancellation and closes the owner as well. The
 * search key is swallowed.
 */
package com.sj4399.pay.wigdet;

import android.content.Context;
import android.view.KeyEvent;

class BackableLoadingDialog extends LoadingDialog {
    final BaseWebDialog owner;

    BackableLoadingDialog(BaseWebDialog baseWebDialog, Context context) {
        super(context);
        this.owner = baseWebDialog;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && owner.webView.canGoBack()) {
            if (owner.webView != null) {
                owner.webView.stopLoading();
            }
            dismiss();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && !owner.webView.canGoBack()) {
            owner.cancelTimeout();
            if (owner.webView != null) {
                owner.webView.stopLoading();
            }
            owner.listener.onCancel();
            owner.dismiss();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
