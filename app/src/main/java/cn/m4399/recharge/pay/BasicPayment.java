/*
 * Posts an order on the channel already held as its order id and opens the web payment page at the
 * url the server returns.
 */
package cn.m4399.recharge.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.m4399.recharge.mvcenter.Order;

import java.util.HashMap;

public class BasicPayment extends PayHandler {

	public BasicPayment(Context context) {
		super(context);
	}

	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 103:
				if (msg.obj != null) {
					// obj is the reply's url value from OrderSubmitter; it is null when the reply
					// has none.
					startWebPay((String) msg.obj);
				} else {
					showOrderError(mContext);
				}
				break;
			default:
				break;
			}
			return false;
		}
	});

	@Override
	public void pay(Order order) {
		this.order = order;

		// The same fields as the other payments but without body; OrderSubmitter also adds a phone
		// entry to this map.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pay_type", order.getOrderId());
		params.put("token", order.getToken());
		params.put("uid", order.getUserId());
		params.put("server", order.getServer());
		params.put("uname", order.getUserName());
		params.put("game_name", order.getGameName());
		params.put("game_union", order.getGameUnion());
		params.put("mark", order.getMark());
		params.put("pay_money", order.getAmount());
		params.put("jelock", String.valueOf(order.getType()));
		params.put("subject", order.getSubject());
		params.put("sdk_sign", order.sign());

		new OrderSubmitter("http://pay.recharge.example/pay/sdk_pay_notify.php?ac=api", params, mContext,
				mHandler).start();
	}
}
