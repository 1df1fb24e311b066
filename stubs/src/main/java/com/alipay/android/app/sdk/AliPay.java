// Stand-in for the Alipay client SDK's AliPay (com.alipay.android.app.sdk): pay() answers at once
// with "user cancelled" (resultStatus 6001, unpaid) unless a test's own setNextResult call says
// otherwise.
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {
    private static final String CANCELLED = "6001";
    private static String nextStatus = CANCELLED;
    private static int answers;

    public AliPay(Activity activity, Handler handler) {
    }

    /**
     * Test hook: the resultStatus the next pay() call returns (e.g. "9000"), once; then back to
     * 6001.
     */
    public static synchronized void setNextResult(String resultStatus) {
        nextStatus = resultStatus;
    }

    /** Test hook: how many pay() calls have answered so far. */
    public static synchronized int answers() {
        return answers;
    }

    /**
     * Blocking. Returns resultStatus={code};memo={...};result={orderInfo}.
     */
    public String pay(String orderInfo) {
        String status;
        synchronized (AliPay.class) {
            status = nextStatus;
            nextStatus = CANCELLED;
            answers++;
        }
        String memo = CANCELLED.equals(status) ? "user cancelled" : "";
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + orderInfo + "}";
    }
}
