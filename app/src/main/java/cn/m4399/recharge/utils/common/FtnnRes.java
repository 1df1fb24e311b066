package cn.m4399.recharge.utils.common;

import android.content.Context;
import android.content.res.Resources;

/**
 * Looks up the host app's resources by name. init must run before the first lookup.
 */
public class FtnnRes {
	private static Context appContext;

	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}

	/**
	 * Returns 0 when no resource of that name and type exists.
	 */
	public static int R(String name, String type) {
		return appContext.getResources().getIdentifier(name, type, appContext.getPackageName());
	}

	public static int RString(String name) {
		return R(name, "string");
	}

	public static int RLayout(String name) {
		return R(name, "layout");
	}

	public static int RId(String name) {
		return R(name, "id");
	}

	public static int RStyle(String name) {
		return R(name, "style");
	}

	public static int RDrawable(String name) {
		return R(name, "drawable");
	}

	/**
	 * Throws Resources.NotFoundException for a null or unknown name; Result.resolveMessage
	 * relies on that.
	 */
	public static String RStringStr(String name) {
		int id = (name == null) ? 0 : RString(name);
		if (id == 0)
			throw new Resources.NotFoundException("string " + name);
		return appContext.getString(id);
	}
}
