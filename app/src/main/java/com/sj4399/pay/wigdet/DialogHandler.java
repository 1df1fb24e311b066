/*
 * Each handler serves one dialog: one constructor sets dialog and leaves webDialog null, the other
 * does the reverse, and handleMessage picks its branch by which one is non-null. Both branches run
 * the same four steps.
 */
package com.sj4399.pay.wigdet;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** On TimeoutTask's what 1, on the main thread: stops the page and shows the network error. */
class DialogHandler extends Handler {
    private final BaseWebDialog dialog;
    private final WebDialog webDialog;

    DialogHandler(BaseWebDialog dialog) {
        // The main looper puts the UI work below on the main thread, though TimeoutTask sends from
        // the Timer thread.
        super(Looper.getMainLooper());
        this.dialog = dialog;
        this.webDialog = null;
    }

    DialogHandler(WebDialog dialog) {
        super(Looper.getMainLooper());
        this.dialog = null;
        this.webDialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        // Only what 1, the timeout, does anything; other messages are ignored.
        if (msg.what != 1) {
            return;
        }
        if (dialog != null) {
            dialog.webView.stopLoading();
            dialog.loadingDialog.dismiss();
            dialog.cancelTimeout();
            dialog.showNetworkError(dialog);
        } else {
            webDialog.webView.stopLoading();
            webDialog.loadingDialog.dismiss();
            webDialog.cancelTimeout();
            webDialog.showNetworkError(webDialog);
        }
    }
}
