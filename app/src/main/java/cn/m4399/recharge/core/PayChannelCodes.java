/*
 * Integer ids for payment channels, grouped into static sets that static initializers fill once
 * when the class loads, so a code can be checked with contains.
 */
package cn.m4399.recharge.core;

import java.util.HashSet;

public class PayChannelCodes {
	
	public final static int TYPE_WY = 72;
	
	public final static int TYPE_ZFB = 73;
	
	public final static int TYPE_CARD = 74;

	public final static int TYPE_UNIONPAY = 75;
	
	public static HashSet<Integer> allowedCodes = new HashSet<Integer>();
	
	//列出目前已支持的支付方式id
	public static int[] codeArray = {TYPE_ZFB, TYPE_CARD, TYPE_UNIONPAY};
	static {
		allowedCodes.add(TYPE_ZFB);
		allowedCodes.add(TYPE_CARD);
		allowedCodes.add(TYPE_UNIONPAY);
		allowedCodes.add(TYPE_WY);
	};
	
	public final static int TYPE_MM = 79;
	
	public final static int TYPE_QQ = 82;
	
	public final static int TYPE_HF = 80;
	
	/**
	 * Holds the three codes declared just above, kept apart from allowedCodes.
	 */
	public static HashSet<Integer> otherCodes = new HashSet<Integer>();
	static {
		otherCodes.add(TYPE_MM);
		otherCodes.add(TYPE_QQ);
		otherCodes.add(TYPE_HF);
	};

}
