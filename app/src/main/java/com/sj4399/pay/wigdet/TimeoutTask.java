package com.sj4399.pay.wigdet;

import android.os.Handler;

import java.util.TimerTask;

/**
 * Runs once, on the Timer thread, when a page has not finished in time: for an https page it posts
 * what 1 to the dialog's handler (DialogHandler), which cancels the timer.
 */
class TimeoutTask extends TimerTask {
    private final Handler handler;
    private final String url;

    TimeoutTask(BaseWebDialog dialog, String url) {
        this(dialog.handler, url);
    }

    TimeoutTask(WebDialog dialog, String url) {
        this(dialog.timeoutHandler, url);
    }

    private TimeoutTask(Handler handler, String url) {
        this.handler = handler;
        this.url = url;
    }

    @Override
    public void run() {
        cancel();
        if (url.startsWith("https")) {
            handler.sendEmptyMessage(1);
        }
    }
}
