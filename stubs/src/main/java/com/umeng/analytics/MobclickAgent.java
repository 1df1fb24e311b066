// Stand-in for Umeng analytics' MobclickAgent: records and logs the session state and each event.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    /** One recorded call: what it was, on which context, with which values. */
    public static class Record {
        public final String kind;
        public final Context context;
        public final String first;
        public final String second;

        Record(String kind, Context context, String first, String second) {
            this.kind = kind;
            this.context = context;
            this.first = first;
            this.second = second;
        }

        @Override
        public String toString() {
            return kind + "(" + first + ", " + second + ")";
        }
    }

    private static final List<Record> records = new ArrayList<Record>();
    private static boolean sessionActive;
    private static String appKey = "";
    private static String channelId = "";

    public static synchronized void onResume(Context context) {
        onResume(context, appKey, channelId);
    }

    public static synchronized void onResume(Context context, String key, String channel) {
        appKey = key;
        channelId = channel;
        sessionActive = true;
        record(new Record("resume", context, key, channel));
    }

    public static synchronized void onPause(Context context) {
        sessionActive = false;
        record(new Record("pause", context, appKey, channelId));
    }

    public static synchronized void onEvent(Context context, String eventId, String label) {
        record(new Record("event", context, eventId, label));
    }

    public static synchronized boolean isSessionActive() {
        return sessionActive;
    }

    public static synchronized List<Record> getRecords() {
        return new ArrayList<Record>(records);
    }

    private static void record(Record r) {
        records.add(r);
        Log.i(TAG, r + " session " + (sessionActive ? "active" : "paused"));
    }
}
