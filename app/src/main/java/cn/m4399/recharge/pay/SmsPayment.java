/*
 * Pays by phone bill with pay types 82, 79 and 80, after submitting the order through
 * OrderSubmitter. On a successful reply, 82 hands the server's fields to the Huafubao SDK, which
 * reports errors through onError, while 79 and 80 send an SMS with the server's text. The SMS sent
 * status arrives as message 114, which either shows a failed result or starts polling the server.
 * The poll reply arrives as 115 and leads to the result page or to DXTimerActivity. orderInfo,
 * taken from the reply's order field, links the SMS, the poll URL and every Result.
 */
package cn.m4399.recharge.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.widget.Toast;

import cn.m4399.recharge.activities.DXTimerActivity;
import cn.m4399.recharge.mvcenter.Order;
import cn.m4399.recharge.mvcenter.Result;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.NetUtils;
import cn.m4399.recharge.widgets.MyProgressDialog;

import com.umpay.huafubao.Huafubao;
import com.umpay.huafubao.HuafubaoListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class SmsPayment extends PayHandler implements HuafubaoListener {

	private SmsManager smsManager;
	private PendingIntent sentIntent;
	private BroadcastReceiver sentReceiver;
	private MyProgressDialog progressDialog;
	/**
	 * Shared by the PendingIntent and the IntentFilter, so the sent broadcast reaches the receiver
	 * registered here.
	 */
	private String sentSmsAction = "SENT_SMS_ACTION";
	private Timer pollTimer;

	public SmsPayment(Context context) {
		super(context);
	}

	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 103: {
				// For these pay types OrderSubmitter passes the whole reply; a successful reply
				// for any other pay type does nothing.
				JSONObject jsonObj = (JSONObject) msg.obj;
				if (jsonObj.optString("stat").equals("success")) {
					String payType = order.getOrderId();
					if (payType.equals("82")) {
						startHuafubaoPay(order, jsonObj);
					} else if (payType.equals("79") || payType.equals("80")) {
						orderInfo = jsonObj.optString("order");
						sendSmsPayment(order, jsonObj);
					}
				} else {
					showOrderError(mContext);
				}
				break;
			}
			
			case 114:
				unregisterSentReceiver();
				// An SMS that was not sent (7004) ends on the result page: there is nothing to poll.
				if (((Result) msg.obj).getCode() == 7004) {
					progressDialog.hideDialog();
					startResultPage(mContext, (Result) msg.obj, order);
					break;
				}
				// Any other code, including 0 from an unlisted send status, starts polling: first
				// after 3000 ms, then 3000 ms apart.
				pollTimer = new Timer();
				pollTimer.schedule(pollTask, 3000, 3000);
				break;
			
			case 115:
				progressDialog.hideDialog();
				// The first poll reply cancels the timer, so that one reply decides between the
				// result page and DXTimerActivity.
				pollTimer.cancel();
				if (!handlePollResult((JSONObject) msg.obj)) {
					startTimerActivity(mContext, order, orderInfo);
				}
				break;
			
			default:
				break;
			}
			return false;
		}

		private boolean handlePollResult(JSONObject jsonObj) {
			if (jsonObj == null) {
				return false;
			}
			FtnnLog.d("DuanxinImp", jsonObj);
			// Only upstat 1 is final: order_stat "1" with stat "success" gives 9000, and anything
			// else gives 4006. A null reply or any other upstat returns false, which hands over to
			// the timer activity.
			if (jsonObj.optInt("upstat") == 1) {
				int resultCode = jsonObj.optString("order_stat").equals("1") 
						&& jsonObj.optString("stat").equals("success") ? 9000 : 4006;
				Result result = new Result(resultCode, 
						Result.resolveMessage(mContext, resultCode), order.getOrderId(), orderInfo, 0);
				startResultPage(mContext, result, order);
				return true;
			}
			return false;
		}
	});

	private TimerTask pollTask = new TimerTask() {
		@Override
		public void run() {
			// Runs on the Timer's thread, off the UI thread; the parsed reply is posted back as
			// 115 so it is handled on mHandler's thread.
			String response = NetUtils.get("http://pay.recharge.example/pay/sdk_pay_notify.php?ac=display&porder=" 
					+ orderInfo);

			JSONObject jsonObj = NetUtils.analyzeResponse(response);
			Message msg = mHandler.obtainMessage(115);
			msg.obj = jsonObj;
			msg.sendToTarget();
		}
	};

	@Override
	public void pay(Order order) {
		this.order = order;

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pay_type", order.getOrderId());
		params.put("token", order.getToken());
		params.put("uid", order.getUserId());
		params.put("uname", order.getUserName());
		params.put("server", order.getServer());
		params.put("game_name", order.getGameName());
		params.put("game_union", order.getGameUnion());
		params.put("subject", order.getSubject());
		params.put("mark", order.getMark());
		params.put("pay_money", order.getAmount());
		params.put("jelock", String.valueOf(order.getType()));
		params.put("sdk_sign", order.sign());

		new OrderSubmitter("https://pay.recharge.example/pay/sdk_pay_notify.php?ac=api", params,
				mContext, mHandler).start();
	}

	private void startHuafubaoPay(Order order, JSONObject jsonObj) {
		Huafubao huafubao = new Huafubao((Activity) mContext, this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("merId", jsonObj.optString("merid"));
		params.put("goodsId", jsonObj.optString("goodsid"));
		params.put("orderId", jsonObj.optString("order"));
		params.put("merDate", jsonObj.optString("merdate"));
		// optLong gives 0 when money is missing, so amount becomes "0".
		params.put("amount", String.valueOf(jsonObj.optLong("money")));
		params.put("merPriv", jsonObj.optString("merpriv"));
		params.put("expand", jsonObj.optString("expand"));
		params.put("goodsInf", jsonObj.optString("goodsinf"));

		orderInfo = jsonObj.optString("order");
		huafubao.setRequest(params, jsonObj.optBoolean("needolcheck"));
	}

	private void sendSmsPayment(Order order, JSONObject jsonObj) {
		// A new progress dialog for each SMS; it stays up until the send throws, a 7004 status
		// arrives or the first poll reply arrives.
		progressDialog = MyProgressDialog.create(mContext, RStringStr("on_recharging"));
		progressDialog.showDialog();
		
		String message = jsonObj.optString("order_msg");
		String phoneNum = jsonObj.optString("phone_num");
		sendSms(message, phoneNum);
	}

	public void sendSms(String message, String phoneNum) {
		// The receiver is registered before sending so that the sent broadcast is caught. If
		// sending throws, the receiver is unregistered and the dialog closed.
		registerSentReceiver();
		smsManager = SmsManager.getDefault();
		
		try {
			smsManager.sendTextMessage(phoneNum, null, message, sentIntent, null);
		} catch (Exception e) {
			unregisterSentReceiver();
			progressDialog.hideDialog();
			e.printStackTrace();
			Toast.makeText(mContext, RStringStr("result_send_sms_failed"), Toast.LENGTH_SHORT).show();
		}
	}

	private void registerSentReceiver() {
		Intent sentInent = new Intent(sentSmsAction);
		sentIntent = PendingIntent.getBroadcast(mContext, 0, sentInent, 0);

		sentReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				int resultCode = 0;
				String message = null;
				// RESULT_OK maps to 9000 and the three listed errors map to 7004; any other status
				// leaves code 0 and a null message.
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					resultCode = 9000;
					message = RStringStr("sms_already_sent");
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					resultCode = 7004;
					message = RStringStr("sms_error_generic");
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					resultCode = 7004;
					message = RStringStr("sms_error_radio_off");
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:
					resultCode = 7004;
					message = RStringStr("sms_error_pdu");
					break;
				}
				
				Result result = new Result(resultCode, message, order.getOrderId(), orderInfo, 0);
				Message msg = mHandler.obtainMessage(114);
				msg.obj = result;
				msg.sendToTarget();
			}
		};

		IntentFilter intentFilter = new IntentFilter(sentSmsAction);
		mContext.registerReceiver(sentReceiver, intentFilter);
	}

	private void unregisterSentReceiver() {
		// Does nothing before the first registration.
		if (sentReceiver != null) {
			mContext.unregisterReceiver(sentReceiver);
		}
	}

	public boolean onError(int errCode, String errMsg) {
		boolean shouldShowError;
		// Codes 5, 6 and 7 show an alert with the SDK's message and return true; 1, 2, 4 and any
		// other code return false with no dialog.
		switch (errCode) {
		case 1:
			shouldShowError = false;
			break;
		case 2:
			shouldShowError = false;
			break;
		case 4:
			shouldShowError = false;
			break;
		case 5:
			shouldShowError = true;
			break;
		case 6:
			shouldShowError = true;
			break;
		case 7:
			shouldShowError = true;
			break;
		default:
			shouldShowError = false;
		}
		
		if (shouldShowError) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(RStringStr("pay_hint")).setMessage(errMsg)
					.setPositiveButton(RStringStr("ok"), null);
			builder.create().show();
		}
		return shouldShowError;
	}
	
	public static void startTimerActivity(Context context, Order order, String porderNum) {
		Intent intent = new Intent(context, DXTimerActivity.class);
		intent.putExtra("order", order);
		intent.putExtra("porder_num",porderNum);
		// The context must be an Activity: it is finished after the timer activity starts, and any
		// other context fails the cast.
		context.startActivity(intent);
		((Activity) context).finish();
	}
}
