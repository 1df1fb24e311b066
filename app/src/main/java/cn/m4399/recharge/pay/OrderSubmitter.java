/*
 * Sends an order form to the pay server on an AsyncTask and routes the JSON reply to the caller's
 * handler, dealing with a captcha challenge on the way. OrderRequestTask posts params and maps the
 * reply's stat to an internal code. It then either forwards the result as 106, 107 or 103, chosen
 * by the URL suffix, or asks uiHandler to show the captcha dialog. The captcha image and the
 * captcha check run on their own tasks, and a passed check posts 111, which calls start again with
 * the same params. uiHandler binds to the constructing thread, so the instance must be built on a
 * thread with a Looper.
 */
package cn.m4399.recharge.pay;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.m4399.recharge.core.HistoryStore;
import cn.m4399.recharge.core.RechargeConfig;
import cn.m4399.recharge.mvcenter.Result;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.NetUtils;
import cn.m4399.recharge.widgets.CaptchaDialog;
import cn.m4399.recharge.widgets.MyProgressDialog;
import cn.m4399.recharge.widgets.ToastView;

import java.util.HashMap;

import org.json.JSONObject;

public class OrderSubmitter {

	private Context mContext;
	private Handler mHandler;
	private String url;
	private CaptchaDialog captchaDialog;
	private Bitmap captchaBitmap;
	private MyProgressDialog loadingDialog;
	private HashMap<String, String> params;

	public OrderSubmitter(String baseURL, HashMap<String, String> params, Context context,
			Handler handler) {
		this.url = baseURL;
		this.params = params;
		// Adds phone to the caller's own map, so the caller's params gain this entry too.
		this.params.put("phone", RechargeConfig.getPhoneNumber());
		this.mContext = context;
		this.mHandler = handler;
		this.loadingDialog = MyProgressDialog.create(mContext, FtnnRes.RStringStr("on_loading"));
	}

	public void start() {
		new OrderRequestTask().execute();
	}

	private Handler uiHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 109) {
				showCaptchaDialog();
				requestCaptcha();
			} else if (msg.what == 110) {
				captchaDialog.setMessageVisibility(View.VISIBLE);
			} else if (msg.what == 112) {
				if (captchaBitmap != null) {
					captchaDialog.setCodeImage(captchaBitmap);
					captchaDialog.setMessageVisibility(View.INVISIBLE);
				} else {
					ToastView.show(mContext, FtnnRes.RStringStr("id_refresh_no_network"), 2000);
				}
			} else if (msg.what == 111) {
				// Captcha accepted: the original order is resent with the same params, and the
				// loading dialog shows again.
				start();
			}
			return false;
		}
	});

	private class OrderRequestTask extends AsyncTask<Integer, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog.showDialog();
		}

		@Override
		protected JSONObject doInBackground(Integer... params) {
			if (NetUtils.hasNetwork(mContext)) {
				String response = NetUtils.post(url, OrderSubmitter.this.params);
				return NetUtils.analyzeResponse(response);
			} else {
				ToastView.show(mContext, FtnnRes.RStringStr("order_fail_no_network"), 2000);
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject jsonObj) {
			super.onPostExecute(jsonObj);
			
			// 96 means no reply, 108 success, 113 error, 109 request_unusual and 110
			// captcha_error. Any other stat gives 0, which only closes the dialogs.
			int stat = parseStatus(jsonObj);
			switch (stat) {
			case 96:
				ToastView.show(mContext, FtnnRes.RStringStr("order_fail_no_network"), 2000);
				break;
				
			case 108:
			case 113:
				sendResultMessage(jsonObj);
				break;
			
			case 109:
				// 需要验证码 弹框 加载图片
				sendUiMessage(stat);
				break;
			
			case 110:
				// 验证码检测失败
				sendUiMessage(stat);
				break;
				
			default:
				break;
			}
			
			// Runs before a posted 109 or 110 message is handled, so a captcha dialog opened for
			// 109 appears after this dismissal.
			if (captchaDialog != null && captchaDialog.isShowing()) {
				captchaDialog.dismiss();
			}
			
			loadingDialog.hideDialog();
		}

		// 根据stat判断url请求的结果
		private int parseStatus(JSONObject jsonObj) {
			int status = 0;
			if (jsonObj == null) {
				return 96;
			} else {
				String state = jsonObj.optString("stat");
				if (state.equals("request_unusual")) { // 需要验证码
					status = 109;
				} else if (state.equals("captcha_error")) { // 验证码检测失败
					status = 110;
				} else if (state.equals("success")) { // 下单成功或查询数额、兑换信息成功
					status = 108;
				} else if (state.equals("error")) {
					status = 113;
				}
			}
			return status;
		}

		private void sendResultMessage(JSONObject jsonObj) {
			Message msg = mHandler.obtainMessage();
			// The URL suffix picks the reply type: ?ac=amount sends 106 with the amount object,
			// ?ac=exchange sends 107 with a Result, and any other URL sends 103.
			if (url.endsWith("?ac=amount")) {
				msg.what = 106;
				msg.obj = jsonObj.optJSONObject("amount");
			} else if (url.endsWith("?ac=exchange")) {
				msg.what = 107;
				msg.obj = buildResult(jsonObj);
			} else {
				msg.what = 103;

				// pay_type is read unchecked, so callers must include it. 77 gets the whole reply
				// plus arg1 77; 82, 79 and 80 get the whole reply; other types get only the url
				// value, which is null if absent.
				if (params.get("pay_type").equals("77")) {
					msg.obj = jsonObj;
					msg.arg1 = 77; // 做个标识
				} else if (params.get("pay_type").equals("82")
						|| params.get("pay_type").equals("79")
						|| params.get("pay_type").equals("80")) {
					msg.obj = jsonObj;
				} else {
					msg.obj = jsonObj.opt("url");
				}
			}
			msg.sendToTarget();
		}

		private void sendUiMessage(int what) {
			uiHandler.obtainMessage(what).sendToTarget();
		}

		private Result buildResult(JSONObject jsonObj) {
			int resultCode;
			// Stays null only on the null and success branches. optString gives an empty string
			// for a missing msg, so a 7002 result never takes the resolved message.
			String resultMessage = null;
			String orderNum;
			if (jsonObj == null) {
				resultCode = 7003;
				orderNum = "";
			} else if (jsonObj.optString("order_stat").equals("1")
					&& jsonObj.optString("stat").equals("success")) {
				resultCode = 9000;
				orderNum = jsonObj.optString("ordernum");
				HistoryStore.saveType(mContext, "0");
				HistoryStore.incrementTimes(mContext);
			} else {
				resultCode = 7002;
				orderNum = jsonObj.optString("order");
				resultMessage = jsonObj.optString("msg");
			}

			if (resultMessage == null) {
				resultMessage = Result.resolveMessage(mContext, resultCode);
			}
			
			return new Result(resultCode, resultMessage, "0", orderNum,
					0);
		}
	}

	// 验证码对话框
	private void showCaptchaDialog() {
		// Built once and reused, so its listeners are attached only on the first show.
		if (captchaDialog == null) {
			captchaDialog = new CaptchaDialog(mContext,	FtnnRes.RStyle("MyDialog"));
			
			captchaDialog.setRefreshListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					captchaDialog.clearInput();
					requestCaptcha();
				}
			});

			captchaDialog.setOkListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					submitCaptcha(captchaDialog.getInputText());
				}
			});
		}
		captchaDialog.show();
	}

	private void submitCaptcha(String captcha) {
		// A separate map that holds only token, uid and game_union from the order params, plus the
		// typed captcha.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", OrderSubmitter.this.params.get("token"));
		params.put("uid", OrderSubmitter.this.params.get("uid"));
		params.put("game_union", OrderSubmitter.this.params.get("game_union"));
		params.put("captcha", captcha);
		
		new CaptchaCheckTask(params).execute();
	}
	
	private class CaptchaCheckTask extends AsyncTask<Integer, Integer, JSONObject> {
		
		HashMap<String, String> captchaParams;
		
		public CaptchaCheckTask(HashMap<String, String> params) {
			this.captchaParams = params;
		}
		
		@Override
		protected JSONObject doInBackground(Integer... params) {
			if (NetUtils.hasNetwork(mContext)) {
				String response = NetUtils.postId("http://pay.recharge.example/pay/sdk_pay_notify.php?ac=checkcap", captchaParams);
				return NetUtils.analyzeResponse(response);
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject jsonObj) {
			super.onPostExecute(jsonObj);
			Message msg = uiHandler.obtainMessage();
			if (jsonObj == null) {
				ToastView.show(mContext, FtnnRes.RStringStr("id_fail_no_network"), 2000);
			} else if (jsonObj.optString("stat").equals("success")) {
				msg.what = 111;
			} else {
				msg.what = 110;
			}
			msg.sendToTarget();
		}
	}
	
	private void requestCaptcha() {
		new CaptchaImageTask().execute();
	}

	private class CaptchaImageTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			// Stores the image in a field that the 112 handler reads; a null bitmap leads to the
			// no-network toast.
			captchaBitmap = NetUtils.getBitmap("http://pay.recharge.example/pay/sdk_pay_notify.php?ac=captcha");
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			uiHandler.obtainMessage(112).sendToTarget();
		}
	}
}
