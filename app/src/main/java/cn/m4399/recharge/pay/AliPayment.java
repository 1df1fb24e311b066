/*
 * Pays through Alipay on one of two channels: 77 hands signed order parameters to the Alipay SDK,
 * and 71 opens a payment page. The channel depends on whether the wallet app is installed and
 * which channels are shut down. pay records the channel as the order id and posts the order
 * through OrderSubmitter, whose reply returns to mHandler as message 103. For 77 the signed string
 * goes to AlipayTask on a new thread, and the SDK result returns as message 101, which is mapped
 * to a Result for the result page.
 */
package cn.m4399.recharge.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;

import cn.m4399.recharge.core.RechargeConfig;
import cn.m4399.recharge.mvcenter.Order;
import cn.m4399.recharge.mvcenter.Result;
import cn.m4399.recharge.utils.CardUtils;
import cn.m4399.recharge.widgets.HintDialog;

import com.alipay.android.app.sdk.AliPay;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class AliPayment extends PayHandler {

	/**
	 * Maps Alipay status codes to string resource keys; it is static, filled once by the static
	 * block below, and shared by every instance.
	 */
	static SparseArray<String> resultMessages = new SparseArray<String>();
	/**
	 * Set by buildSignedParams and read when the SDK result is reported, so it names the trade of
	 * the latest channel-77 payment.
	 */
	private String tradeNo;
	private boolean isWalletSupported;

	public AliPayment(Context context) {
		super(context);

		isWalletSupported = CardUtils.isWalletInstalled(mContext);
	}

	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				handleAliResult((String) msg.obj);
				break;

			case 103:
				if (msg.obj != null) {
					// OrderSubmitter sets arg1 to 77 only for pay_type 77, and then obj is the
					// whole JSON reply; for other channels obj is the reply's url value.
					if (msg.arg1 == 77) {
						JSONObject jsonObj = (JSONObject) msg.obj;
						if (jsonObj.optString("stat").equals("success")) {
							new Thread(new AlipayTask(buildSignedParams(jsonObj))).start();
						} else {
							showOrderError(mContext);
						}
					} else {
						startWebPay((String) msg.obj);
					}
				} else {
					showOrderError(mContext);
				}
				break;

			default:
				break;
			}
			return false;
		}

		private void handleAliResult(String resultInfo) {
			int resultCode = parseResultCode(resultInfo);
			// Codes 6000 and 6001 end with no result page; every other code, including the 7020
			// parse fallback, opens one.
			if (resultCode != 6001
					&& resultCode != 6000) {
				Result result = new Result(resultCode, getResultMessage(resultCode), "77",
																tradeNo, 1);
				startResultPage(mContext, result, order);
			}
		}
	});

	@Override
	public void pay(Order order) {
		// Wallet installed: 77 if open, else 71 if open. Wallet missing: the install hint if 77 is
		// open, else 71 if open. If both channels are shut, nothing happens.
		boolean walletPayShutDown = RechargeConfig.getChannelById(77).isShutDown();
		boolean webPayShutDown = RechargeConfig.getChannelById(71).isShutDown();
		this.order = order;
		if (isWalletSupported) {
			if (!walletPayShutDown) {
				this.order.setOrderId("77");
				sendPayRequest(this.order);
			} else if (!webPayShutDown) {
				this.order.setOrderId("71");
				sendPayRequest(this.order);
			}
		} else {
			if (!walletPayShutDown) {
				showInstallHint();
			} else if (!webPayShutDown) {
				this.order.setOrderId("71");
				sendPayRequest(this.order);
			}
		}
	}

	private void showInstallHint() {
		final HintDialog dialog = new HintDialog(mContext,
				RLayout("m4399_rec_dialog_install_hint"), RStyle("MyDialog"));
		dialog.setCancelListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancelling the hint falls back to channel 71, whose state is checked again at
				// click time.
				dialog.dismiss();
				if (!RechargeConfig.getChannelById(71).isShutDown()) {
					order.setOrderId("71");
					sendPayRequest(order);
				}
			}
		});
		dialog.show();
	}

	private void sendPayRequest(Order order) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The order id holds the channel chosen in pay, and OrderSubmitter picks its reply format
		// from this pay_type.
		params.put("pay_type", order.getOrderId());
		params.put("token", order.getToken());
		params.put("uid", order.getUserId());
		params.put("uname", order.getUserName());
		params.put("server", order.getServer());
		params.put("game_name", order.getGameName());
		params.put("game_union", order.getGameUnion());
		params.put("mark", order.getMark());
		params.put("pay_money", order.getAmount());
		params.put("jelock", String.valueOf(order.getType()));
		params.put("subject", order.getSubject());
		params.put("body", order.getGameName());
		params.put("sdk_sign", order.sign());

		new OrderSubmitter("http://pay.recharge.example/pay/sdk_pay_notify.php?ac=api", params, mContext,
				mHandler).start();
	}

	private String buildSignedParams(JSONObject jsonObj) {
		String paramsWithSign = jsonObj.optString("params");
		tradeNo = CardUtils.substringBetween(paramsWithSign, "&out_trade_no=\"", "\"&subject");

		String signResult = jsonObj.optString("sign");
		try {
			// Example: sign "ab+c/=" becomes "ab%2Bc%2F%3D", giving
			// params&sign="ab%2Bc%2F%3D"&sign_type="RSA". If encoding threw, the raw sign would be
			// appended.
			signResult = URLEncoder.encode(signResult, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return paramsWithSign + "&sign=\"" + signResult + "\"&" + getSignTypeParam();
	}

	private String getSignTypeParam() {
		return "sign_type=\"RSA\"";
	}

	private class AlipayTask implements Runnable {
		private String orderInfo;

		public AlipayTask(String orderInfo) {
			this.orderInfo = orderInfo;
		}

		@Override
		public void run() {
			// Casts the context to Activity, so this payment must be created with one. The result
			// string is posted as message 101 so that handleAliResult runs on mHandler's thread.
			String resultInfo = new AliPay((Activity) mContext, mHandler).pay(orderInfo);
			Message msg = mHandler.obtainMessage(101);
			msg.obj = resultInfo;
			msg.sendToTarget();
		}
	}

	private int parseResultCode(String resultInfo) {
		String resultStatus = CardUtils.substringBetween(resultInfo, "resultStatus=\\{", "\\}");

		// Used when the status is absent or not an integer, because parseInt then throws and the
		// exception is ignored.
		int resultCode = 7020;
		try {
			resultCode = Integer.parseInt(resultStatus);
		} catch (Exception e) {
		}
		return resultCode;
	}

	private static String getResultMessage(int resultCode) {
		// Unknown codes fall back to the result_failed_pay_online key; for example, 7020 from
		// parseResultCode does.
		return RStringStr(resultMessages.get(resultCode, "result_failed_pay_online"));
	}

	// message to show according to resultCode.
	static {
		resultMessages.put(9000, "result_success");
		resultMessages.put(4000, "result_system_abnormal");
		resultMessages.put(4001, "result_error_data");
		resultMessages.put(4003, "result_account_unavailable");
		resultMessages.put(4004, "result_without_bound");
		resultMessages.put(4005, "result_failed_bound");
		resultMessages.put(4006, "result_failed_pay");
		resultMessages.put(4010, "result_rebind");
		resultMessages.put(6000, "result_on_update");
		resultMessages.put(6001, "result_user_canclled");
		resultMessages.put(7001, "result_failed_pay_online");// 支付失败
	}
}
