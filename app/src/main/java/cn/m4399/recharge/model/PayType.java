/*
 * Describes one payment channel from its server record and keeps the PayPage built for the same
 * id. createHandler picks the PayHandler subclass that runs payment for the id, so it must run
 * before handler is read. PayTypeManager.load creates these objects.
 */
package cn.m4399.recharge.model;

import android.content.Context;

import cn.m4399.recharge.pay.AliPayment;
import cn.m4399.recharge.pay.BankHandler;
import cn.m4399.recharge.pay.BasicPayment;
import cn.m4399.recharge.pay.CardPayment;
import cn.m4399.recharge.pay.PayHandler;
import cn.m4399.recharge.pay.SmsPayment;
import cn.m4399.recharge.pay.YoubiHandler;
import cn.m4399.recharge.utils.TimeUtils;

import org.json.JSONObject;

public class PayType {
	public int typeId;
	public String typeIdStr;
	public String name;
	public boolean enabled;
	public double tip;
	public int payType;
	public int stat;
	public String startTime;
	public String endTime;
	public PayPage page;

	public PayHandler handler;

	public PayType() {
	}

	public PayType(String typeIdStr, PayPage page, JSONObject data) {
		this.typeIdStr = typeIdStr;
		// typeIdStr must be a decimal integer, or parseInt throws.
		this.typeId = Integer.parseInt(this.typeIdStr);
		this.name = data.optString("sdk_name");
		this.page = page;
		// Starts enabled; PayTypeManager.updateEnabled changes it later.
		this.enabled = true;
		this.tip = data.optDouble("tip");
		this.payType = data.optInt("sdk_pay_type");
		this.stat = data.optInt("stat");
		this.startTime = data.optString("starttime");
		this.endTime = data.optString("endtime");
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public boolean isShutDown() {
		// Returns TimeUtils.isInPeriod for the starttime and endtime strings; PayIco.isShutDown
		// combines this across its ids.
		return TimeUtils.isInPeriod(startTime, endTime);
	}
	
	public void createHandler(Context context) {
		// Several ids share a handler class, e.g. 71 and 77 both get AliPayment. An id not listed
		// here, such as 9999, leaves handler as it was, which is null if never set.
		switch (this.typeId) {
		case 0:
			this.handler = new YoubiHandler(context);
			break;
		case 77:
		case 71:
			this.handler = new AliPayment(context);
			break;
		case 73:
		case 74:
		case 75:
		case 72:
		case 222:
		case 169:
			this.handler = new CardPayment(context);
			break;
		case 710:
			this.handler = new BankHandler(context);
			break;
		case 79:
		case 80:
		case 82:
			this.handler = new SmsPayment(context);
			break;
		case 76:
			this.handler = new BasicPayment(context);
			break;
		}
	}

	@Override
	public String toString() {
		// page must be set here; the no-argument constructor leaves it null.
		return new StringBuilder().append("PayType: [").append(this.typeId)
				.append(", ").append(this.typeIdStr).append(", ")
				.append(this.enabled).append(", ").append(this.tip)
				.append(", ").append(this.payType).append(", ")
				.append(this.stat).append(", ").append(this.page.toString())
				.append("]").toString();
	}
}
