/*
 * Runs an online bank payment in two steps. With no bank code in extra3, it opens the bank tab
 * screen for id 710 and passes the order along. With a bank code, it posts the order and the bank
 * code through OrderSubmitter. The reply arrives on mHandler, which opens the returned pay URL in
 * the web page or shows an order error.
 */
package cn.m4399.recharge.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.m4399.recharge.activities.BankTabActivity;
import cn.m4399.recharge.mvcenter.Order;

import java.util.HashMap;

/**
 * 网银支付处理类。
 * 
 */
public class BankHandler extends PayHandler {

	public BankHandler(Context context) {
		super(context);
	}

	@Override
	public void pay(Order order) {
		// Set first, because startWebPay reads this.order when the reply arrives.
		this.order = order;

		String bankCode = order.getExtra3();
		if (bankCode == null || bankCode.length() == 0) {
			startBankPage(mContext, order);
		} else {
			postPayNotify(order);
		}
	}

	/**
	 * c must be an Activity, since it is cast and finished after the bank screen starts.
	 */
	private void startBankPage(Context c, Order order) {
		Intent b = new Intent(c, BankTabActivity.class);
		b.putExtra("dId", 710);
		b.putExtra("order", order);
		c.startActivity(b);
		((Activity) c).finish();
	}

	private void postPayNotify(Order order) {
		String url = "https://m.vendor.example/pay/sdk_pay_notify.php?ac=api";
		HashMap<String, String> postParams = new HashMap<String, String>();
		postParams.put("pay_type", "710");
		postParams.put("token", order.getToken());
		postParams.put("uid", order.getUserId());
		postParams.put("uname", order.getUserName());
		postParams.put("server", order.getServer());
		postParams.put("game_name", order.getGameName());
		postParams.put("game_union", order.getGameUnion());
		postParams.put("mark", order.getMark());
		postParams.put("pay_money", order.getAmount());
		postParams.put("jelock", String.valueOf(order.getType()));
		postParams.put("subject", order.getSubject());
		postParams.put("pay_bank", order.getExtra3());
		postParams.put("sdk_sign", order.sign());

		// OrderSubmitter reports its result through mHandler, not through a return value.
		new OrderSubmitter(url, postParams, mContext, mHandler).start();
	}

	/**
	 * Built with the instance on the constructing thread, which must have a Looper. Returning
	 * false lets the Handler's own handleMessage run as well.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 103:
				// A non-null obj is cast to String and used as the pay URL.
				if (msg.obj != null)
					startWebPay((String) msg.obj);
				else
					showOrderError(mContext);
				break;
			default:
				break;
			}
			return false;
		}
	});
}
