/*
 * Pays with the account balance and reads that balance. pay posts the exchange request through
 * OrderSubmitter; the reply arrives on mHandler as a Result, and startResultPage saves the history
 * and opens the result page. BalanceTask fetches the balance off the UI thread and stores it, or a
 * negative code, in RechargeConfig. checkYoubiSufficient compares a balance string with an amount.
 */
package cn.m4399.recharge.pay;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import cn.m4399.recharge.core.RechargeConfig;
import cn.m4399.recharge.mvcenter.Order;
import cn.m4399.recharge.mvcenter.Result;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.NetUtils;
import cn.m4399.recharge.widgets.ToastView;

import java.util.HashMap;

import org.json.JSONObject;

public class YoubiHandler extends PayHandler {

	public YoubiHandler(Context context) {
		super(context);
	}

	@Override
	public void pay(Order order) {
		// Set first, because the mHandler callback passes this.order to startResultPage.
		this.order = order;

		String url = "https://m.vendor.example/pay/sdk_pay_notify.php?ac=exchange";
		HashMap<String, String> postParams = new HashMap<String, String>();
		postParams.put("pay_type", "0");
		postParams.put("uid", this.order.getUserId());
		postParams.put("uname", this.order.getUserName());
		postParams.put("game_union", this.order.getGameUnion());
		postParams.put("server", order.getServer());
		postParams.put("pay_money", this.order.getAmount());
		postParams.put("subject", this.order.getSubject());
		postParams.put("mark", this.order.getMark());
		postParams.put("token", this.order.getToken());
		postParams.put("sdk_sign", this.order.sign());

		// The outcome comes back only through mHandler as message 107.
		new OrderSubmitter(url, postParams, mContext, mHandler).start();
	}

	/**
	 * Execute with uid, token and game_union in that order; fewer than three params throws in
	 * doInBackground.
	 */
	public static class BalanceTask extends AsyncTask<String, Integer, Double> {

		@Override
		protected Double doInBackground(String... params) {
			String uid = params[0];
			String token = params[1];
			String game_union = params[2];

			JSONObject data = requestBalance(uid, token, game_union);

			return parseBalance(data);
		}

		private JSONObject requestBalance(String uid, String token,
				String game_union) {
			String url = "https://m.vendor.example/pay/sdk_pay_notify.php?ac=amount";
			HashMap<String, String> postParams = new HashMap<String, String>();
			postParams.put("uid", uid);
			postParams.put("token", token);
			postParams.put("game_union", game_union);

			// Runs on the background thread, so the blocking post does not hold up the UI.
			String response = NetUtils.post(url, postParams);
			return NetUtils.analyzeResponse(response);
		}

		/**
		 * Maps the reply to a number: no data or stat "error" gives -1, "request_unusual" gives
		 * -2, and "success" gives u_avallable_amount, or 0 when the amount object is missing. Any
		 * other stat gives 0, and a non-numeric amount makes parseDouble throw.
		 */
		private Double parseBalance(JSONObject data) {
			double amount = 0;
			if (data == null)
				amount = -1;
			else {
				String status = data.optString("stat");
				if (status.equals("request_unusual"))
					amount = -2;
				else if (status.equals("success")) {
					JSONObject ybObj = data.optJSONObject("amount");
					if (ybObj == null)
						amount = 0;
					else
						amount = Double.parseDouble(ybObj
								.optString("u_avallable_amount"));
				} else if (status.equals("error"))
					amount = -1;
			}
			return amount;
		}

		@Override
		protected void onPostExecute(Double result) {
			// Runs on the UI thread, and negative codes are stored unchanged as the balance.
			super.onPostExecute(result);
			saveBalance(result);
		}

		private void saveBalance(double balance) {
			RechargeConfig.setYoubiBalance(balance);
		}
	}

	/**
	 * Built with the instance on the constructing thread, which must have a Looper.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 107:
				// obj must be a Result, or the cast throws.
				Result result = (Result) msg.obj;

				startResultPage(mContext, result, order);
				break;
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * Fails with a toast when balance is below amount; equal passes. For example, balance "5"
	 * and amount "10" gives false. Both must be single numbers, or parseDouble throws.
	 */
	public static boolean checkYoubiSufficient(Context c, String balance,
			String amount) {
		double amountd = Double.parseDouble(amount);
		double amountyb = Double.parseDouble(balance);
		if (amountyb < amountd) {
			ToastView.show(c, FtnnRes.RString("youbi_not_sufficient"), 1000);
			return false;
		}
		return true;
	}
}
