package com.sj4399.pay.analytics;

import android.content.Context;
import android.util.Log;

/** Login statistics: each completed login, or registration and login, with the user's uid. */
public class AnalyticsTracker {
    /** registered: 1 when the login page went through registration, 0 otherwise. */
    public static void trackLogin(Context context, int registered, String uid) {
        Log.i("AnalyticsTracker", (registered == 1 ? "register" : "login") + " uid=" + uid);
    }
}
