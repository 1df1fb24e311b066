package cn.m4399.recharge.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

	/**
	 * True when now lies inside [start, end]. Both are either "yyyy-MM-dd HH:mm:ss" (a fixed
	 * window) or "HH:mm" (a daily window, which may wrap past midnight, e.g. "23:00" to "01:00").
	 * Null, empty or unparseable strings give false.
	 */
	public static boolean isInPeriod(String start, String end) {
		if (start == null || end == null || start.length() == 0 || end.length() == 0)
			return false;
		Date now = new Date();

		Date from = parse(start, "yyyy-MM-dd HH:mm:ss");
		Date to = parse(end, "yyyy-MM-dd HH:mm:ss");
		if (from != null && to != null)
			return !now.before(from) && !now.after(to);

		Date fromTime = parse(start, "HH:mm");
		Date toTime = parse(end, "HH:mm");
		if (fromTime == null || toTime == null)
			return false;
		int f = minuteOfDay(fromTime);
		int t = minuteOfDay(toTime);
		int n = minuteOfDay(now);
		if (f <= t)
			return n >= f && n <= t;
		return n >= f || n <= t;
	}

	private static Date parse(String s, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		try {
			return format.parse(s.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	private static int minuteOfDay(Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
	}
}
