// Stand-in for the Huafubao SMS billing SDK (com.umpay.huafubao.Huafubao): setRequest answers on
// the main looper through the activity's onActivityResult(5554, RESULT_OK, data) with the boolean
// extra "succ" = false (unpaid).
package com.umpay.huafubao;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.Map;

public class Huafubao {
    public static final int REQUEST_CODE = 5554;

    private final Activity activity;

    public Huafubao(Activity activity, HuafubaoListener listener) {
        this.activity = activity;
    }

    public void setRequest(Map<String, String> params, boolean needOnlineCheck) {
        final Intent data = new Intent();
        data.putExtra("succ", false);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(data);
            }
        });
    }

    private void deliver(Intent data) {
        try {
            Method m = Activity.class.getDeclaredMethod("onActivityResult",
                    int.class, int.class, Intent.class);
            m.setAccessible(true);
            m.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
