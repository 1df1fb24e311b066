package cn.m4399.recharge.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CardUtils {

	/**
	 * MD5 of the UTF-8 bytes, as 32 lower-case hex digits.
	 */
	public static String digest(String s) {
		try {
			byte[] bs = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(bs.length * 2);
			for (byte b : bs)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The SMS pay channel for the SIM's operator: 79 telecom, 80 unicom, 82 mobile; -1 for no
	 * SIM or another operator.
	 */
	public static int getSmsChannelId(Context context) {
		String op = simOperator(context);
		if (op.equals("46000") || op.equals("46002") || op.equals("46007") || op.equals("46008"))
			return 82;
		if (op.equals("46001") || op.equals("46006") || op.equals("46009"))
			return 80;
		if (op.equals("46003") || op.equals("46005") || op.equals("46011"))
			return 79;
		return -1;
	}

	/**
	 * True when the SIM is China Mobile's.
	 */
	public static boolean isMobileCard(Context context) {
		return getSmsChannelId(context) == 82;
	}

	/**
	 * True when the Alipay wallet package is installed.
	 */
	public static boolean isWalletInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.alipay.android.app", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * The text between the first match of the regex open and the next match of the regex close,
	 * or null when either is missing or s is null.
	 */
	public static String substringBetween(String s, String open, String close) {
		if (s == null)
			return null;
		Matcher o = Pattern.compile(open).matcher(s);
		if (!o.find())
			return null;
		Matcher c = Pattern.compile(close).matcher(s);
		if (!c.find(o.end()))
			return null;
		return s.substring(o.end(), c.start());
	}

	/**
	 * Index of the entry nearest to amount; on a tie the larger entry. Entries that are not
	 * numbers are skipped. Returns 0 when amount is not a number or nothing matches.
	 */
	public static int indexOfAmount(String amount, String[] amounts) {
		int best = 0;
		try {
			double a = Double.parseDouble(amount);
			double bestDiff = Double.MAX_VALUE;
			double bestValue = 0;
			for (int i = 0; i < amounts.length; i++) {
				double v;
				try {
					v = Double.parseDouble(amounts[i].trim());
				} catch (NumberFormatException e) {
					continue;
				}
				double diff = Math.abs(v - a);
				if (diff < bestDiff || (diff == bestDiff && v > bestValue)) {
					best = i;
					bestDiff = diff;
					bestValue = v;
				}
			}
		} catch (Exception e) {
			// not a number: keep 0
		}
		return best;
	}

	/**
	 * True when amount equals one of the comma-separated values of allowMoney, or lies in one of
	 * its "min-max" pieces. False when either is missing or not a number.
	 */
	public static boolean matchesAllowedAmount(String amount, String allowMoney) {
		if (amount == null || allowMoney == null)
			return false;
		try {
			double a = Double.parseDouble(amount.trim());
			for (String piece : allowMoney.split(",")) {
				piece = piece.trim();
				if (piece.length() == 0)
					continue;
				int dash = piece.indexOf('-');
				if (dash > 0) {
					double min = Double.parseDouble(piece.substring(0, dash).trim());
					double max = Double.parseDouble(piece.substring(dash + 1).trim());
					if (a >= min && a <= max)
						return true;
				} else if (Double.parseDouble(piece) == a) {
					return true;
				}
			}
		} catch (NumberFormatException e) {
			return false;
		}
		return false;
	}

	/**
	 * True when amount is positive and not above the largest number in allowMoney (values split
	 * on "," or "-"). An amount below a fixed value fits: the larger value is paid.
	 */
	public static boolean fitsAllowedRange(String amount, String allowMoney) {
		if (amount == null || allowMoney == null)
			return false;
		try {
			double a = Double.parseDouble(amount.trim());
			double max = -1;
			for (String piece : allowMoney.split(",|-")) {
				if (piece.trim().length() == 0)
					continue;
				max = Math.max(max, Double.parseDouble(piece.trim()));
			}
			return a > 0 && a <= max;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private static String simOperator(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String op = (tm == null) ? null : tm.getSimOperator();
		return (op == null) ? "" : op;
	}
}
