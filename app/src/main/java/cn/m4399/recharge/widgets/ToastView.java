package cn.m4399.recharge.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows a toast for about ms milliseconds (up to 2000 short, above that long). Callable from
 * any thread: the toast is posted to the main looper.
 */
public class ToastView {

	public static void show(final Context context, final String msg, int ms) {
		final int duration = toDuration(ms);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, duration).show();
			}
		});
	}

	public static void show(Context context, int resId, int ms) {
		show(context, context.getString(resId), ms);
	}

	private static int toDuration(int ms) {
		return (ms <= 2000) ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
	}
}
