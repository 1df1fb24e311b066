package cn.m4399.recharge.core;

import java.util.HashSet;

/**
 * 支付码
 */
public class PayStatusCodes {
	public static int[] rechargeCardIds = new int[] {73, 74, 75};
	public static HashSet<Integer> cardChannelIds= new HashSet<Integer>();
	public static HashSet<Integer> smsChannelIds = new HashSet<Integer>();
	
	static {
		// The card and SMS sets share no value, so a channel outside both belongs to neither.
		cardChannelIds.add(73);
		cardChannelIds.add(74);
		cardChannelIds.add(75);
		cardChannelIds.add(72);
		smsChannelIds.add(79);
		smsChannelIds.add(82);
		smsChannelIds.add(80);
	}
}
