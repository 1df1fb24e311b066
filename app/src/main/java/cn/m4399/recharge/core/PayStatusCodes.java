package cn.m4399.recharge.core;

import java.util.HashSet;

/**
 * 支付码
 */
public class PayStatusCodes {
	public static int[] codes = new int[] {73, 74, 75};
	public static HashSet<Integer> successCodes= new HashSet<Integer>();
	public static HashSet<Integer> errorCodes = new HashSet<Integer>();
	
	static {
		// Success and error sets share no value, so a code outside both belongs to neither.
		successCodes.add(73);
		successCodes.add(74);
		successCodes.add(75);
		successCodes.add(72);
		errorCodes.add(79);
		errorCodes.add(82);
		errorCodes.add(80);
	}
}
