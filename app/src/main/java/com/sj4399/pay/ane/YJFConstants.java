/*
 * Values for the status-event JSON: callbackType names the operation and code names its outcome.
 * The codes are negative and all differ.
 */
package com.sj4399.pay.ane;

public class YJFConstants {

	public static final String CB_LOGIN = "login";
	public static final String CB_LOGOUT = "logout";
	public static final String CB_CHARGE = "charge";

	public static final int STATUS_LOGIN_COMPLETE = -1;
	public static final int STATUS_LOGIN_CANCEL = -2;
	public static final int STATUS_LOGOUT_COMPLETE = -3;
	public static final int STATUS_CHARGE_COMPLETE = -4;
	public static final int STATUS_CHARGE_CANCEL = -5;

}
