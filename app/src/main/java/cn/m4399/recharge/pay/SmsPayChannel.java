/*
 * Pays through a phone-bill channel for pay types "82", "79" and "80". pay posts the order through
 * PayRequester, and the whole server reply returns as message 103. For "82" its fields go to the
 * Huafubao SDK, which reports failures through onError; for "79" and "80" a progress dialog shows
 * and the reply's SMS text is sent to the reply's number. sentReceiver gets the sent-status
 * broadcast and posts it as message 114. That message either ends on the result page or starts a
 * timer polling the server every 3 seconds; the poll reply, message 115, opens the result page or
 * hands off to DXTimerActivity. orderInfo, the server order number, links the handler, poll task
 * and receiver.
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

/**
 * 短信支付
 */
public class SmsPayChannel extends PayHandler implements HuafubaoListener {

    /* 发送短信广播的标识 */
    private String sentAction = "SENT_SMS_ACTION";

    /**
     * Created only in showRechargingAndSendSms; messages 114 and 115 follow only that path, so the
     * dialog exists when they hide it.
     */
    private MyProgressDialog progressDialog;

    /* 发送短信的广播 */
    private BroadcastReceiver sentReceiver;

    /* 发送短信的意图 */
    private PendingIntent sentIntent;

    /* 发送短信管理器 */
    private SmsManager smsManager;
    
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case 103:
                // For these pay types PayRequester passes the whole reply JSON, not a URL.
                JSONObject json = (JSONObject) msg.obj;
                if (!json.optString("stat").equals("success")) {
                    showOrderError(mContext);
                    return false;
                }
                // Pay types other than "82", "79" and "80" are ignored after a successful reply.
                String payType = order.getOrderId();
                if (payType.equals("82")) {
                    // 执行华付宝支付
                    sendHuafubaoRequest(order, json);
                } else if (payType.equals("79")
                        || payType.equals("80")) {
                    // 发送短信
                    orderInfo = json.optString("order");
                    showRechargingAndSendSms(order, json);
                }
                break;
            case 114: {
                // Each send registers a new receiver, so it is removed as soon as its one status
                // arrives.
                unregisterSentReceiver();
                // An SMS that was not sent (7004) ends on the result page: there is nothing to poll.
                if (((Result) msg.obj).getCode() == 7004) {
                    progressDialog.hideDialog();
                    startResultPage(mContext, (Result) msg.obj, order);
                    break;
                }
                pollTimer = new Timer();
                // The first poll runs 3000 ms after the send status, then every 3000 ms on the
                // Timer's thread.
                pollTimer.schedule(pollTask, 3000, 3000);
                break;
            }

            case 115: {
                progressDialog.hideDialog();
                // The first poll reply ends polling either way; the outcome is decided from that
                // one reply.
                pollTimer.cancel();

                JSONObject poll = (JSONObject) msg.obj;
                if (!dispatchSmsResult(poll)) {
                    // When the poll reply is missing or the order is unsettled, the waiting passes
                    // to DXTimerActivity, which gets the order and the order number.
                    startTimerActivity(mContext, order, orderInfo);
                }
                break;
            }
            }
            return false;
        }
        
        // Returns true only when the poll reply has upstat 1. The result is then 9000 if
        // order_stat is "1" and stat is "success", else 4006, and the result page opens. A null
        // reply or any other upstat returns false.
        private boolean dispatchSmsResult(JSONObject poll) {
            boolean isReturning = false;
            if (poll == null) {
                isReturning = false;
            } else {
                FtnnLog.d("DuanxinImp", poll);
                int state = poll.optInt("upstat");
                if (state == 1) {
                    int result = 4006;
                    if (poll.optString("order_stat").equals("1") && poll.optString("stat").equals("success")) {
                        // 充值成功
                        result = 9000;
                    }
                    Result retResult = new Result(result, Result.resolveMessage(mContext, result), 
                            order.getOrderId(), orderInfo, 0);
                    startResultPage(mContext, retResult, order);
                    isReturning = true;
                }
            }
            return isReturning;
        }
    });

    /**
     * Runs on the Timer thread and only posts back, so UI work stays on mHandler.
     */
    private TimerTask pollTask = new TimerTask() {

        @Override
        public void run() {
            JSONObject result = NetUtils.analyzeResponse(NetUtils.get(
                    "http://m.pay.example/pay/sdk_pay_notify.php?ac=display&porder=" + orderInfo));
            Message msg = mHandler.obtainMessage(115);
            msg.obj = result;
            msg.sendToTarget();
        }
    };

    /**
     * 定时器，定时查询短信支付结果
     */
    private Timer pollTimer;

    public SmsPayChannel(Context context) {
        super(context);
    }

    @Override
    public void pay(Order order) {
        // As in the other channels, the caller's order id is sent as pay_type and later decides
        // the branch taken in message 103.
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

        PayRequester requester = new PayRequester("https://m.pay.example/pay/sdk_pay_notify.php?ac=api", params, mContext, mHandler);
        requester.start();
    }

    /**
     * 启动华付宝SDK进行充值
     * 
     * @param order
     *            充值信息
     * @param json
     *            从服务端回来的充值信息
     */
    private void sendHuafubaoRequest(Order order, JSONObject json) {
        // mContext must be an Activity; this class receives the SDK's callbacks as
        // HuafubaoListener.
        Huafubao dialog = new Huafubao((Activity) mContext, this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("merId", json.optString("merid"));
        params.put("goodsId", json.optString("goodsid"));
        params.put("orderId", json.optString("order"));
        params.put("merDate", json.optString("merdate"));
        // optLong gives 0 when money is missing, so amount becomes "0".
        params.put("amount", String.valueOf(json.optLong("money")));
        params.put("merPriv", json.optString("merpriv"));
        params.put("expand", json.optString("expand"));
        params.put("goodsInf", json.optString("goodsinf"));
        // Stored so that later results carry the server order number.
        orderInfo = json.optString("order");
        // needolcheck from the reply goes to the SDK as its boolean flag, false when absent.
        dialog.setRequest(params, json.optBoolean("needolcheck"));
    }

    /**
     * 发送充值提示信息并发送短信
     * 
     * @param order
     *            充值信息
     * @param json
     *            从服务器返回来的充值信息
     */
    private void showRechargingAndSendSms(Order order, JSONObject json) {
        progressDialog = MyProgressDialog.create(mContext, RStringStr("on_recharging"));
        progressDialog.showDialog();
        sendSms(json.optString("order_msg"), json.optString("phone_num"));
    }

    /**
     * 发送短信
     */
    public void sendSms(String sms_content, String phone_num) {
        // Registered before sending so the sent-status broadcast cannot arrive unheard.
        registerSentReceiver();

        smsManager = SmsManager.getDefault();
        try {
            // sentIntent triggers sentReceiver; no delivery report is requested.
            smsManager.sendTextMessage(phone_num, null, sms_content, sentIntent, null);
        } catch (Exception e) {
            // 取消对发送短信广播的注册
            unregisterSentReceiver();
            // After an exception no broadcast will come, so the receiver and dialog are cleared
            // here and a toast is shown.
            progressDialog.hideDialog();

            e.printStackTrace();
            Toast.makeText(mContext, RStringStr("result_send_sms_failed"), Toast.LENGTH_SHORT).show();
        }

    }

    private void registerSentReceiver() {
        // The same action, request code 0 and flags 0 are used each time, so repeated sends share
        // one PendingIntent identity.
        sentIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(sentAction), 0);

        // register broadcst for sending sms
        sentReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String message = null;

                // A result code not listed, such as RESULT_ERROR_NO_SERVICE, leaves code 0 and a
                // null message; since 0 is not 7004, message 114 then starts polling.
                int code = 0;
                // 处理返回结果
                switch (getResultCode()) {
                case Activity.RESULT_OK:
                    message = RStringStr("sms_already_sent");
                    code = 9000;
                    break;

                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    message = RStringStr("sms_error_generic");
                    code = 7004;
                    break;

                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    message = RStringStr("sms_error_radio_off");
                    code = 7004;
                    break;

                case SmsManager.RESULT_ERROR_NULL_PDU:
                    message = RStringStr("sms_error_pdu");
                    code = 7004;
                    break;
                }

                // orderInfo was set from the server reply before the SMS was sent.
                Result result = new Result(code, message, order.getOrderId(), orderInfo, 0);
                Message msg = mHandler.obtainMessage(114);
                msg.obj = result;
                msg.sendToTarget();
            }
        };

        // 注册发送短信广播
        IntentFilter filter = new IntentFilter(sentAction);
        mContext.registerReceiver(sentReceiver, filter);
    }

    /**
     * 取消对短信状态接收广播的注册
     */
    private void unregisterSentReceiver() {
        // Only a null check, so this does nothing before the first registration.
        if (sentReceiver != null)
            mContext.unregisterReceiver(sentReceiver);
    }

    /**
     * Error codes 5, 6 and 7 are shown in an alert with the SDK's message and reported as handled;
     * any other code returns false.
     */
    @Override
    public boolean onError(int error, String msg) {
        boolean isHandled = false;
        switch (error) {
        case 5:
        case 6:
        case 7:
            isHandled = true;
            break;
        }
        if (isHandled) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(RStringStr("pay_hint"))
                    .setMessage(msg)
                    .setPositiveButton(RStringStr("ok"), null);
            builder.create().show();
        }
        return isHandled;
    }

    /**
     * 开启计时器窗口
     * 
     * @param context
     *            窗口启动所依赖的Activity
     * @param order
     *            充值订单信息
     * @param orderNum
     *            服务端返回的充值订单号
     */
    public static void startTimerActivity(Context context, Order order, String orderNum) {
        // context must be an Activity, since it is finished right after the launch; the order and
        // the order number travel as extras.
        Intent intent = new Intent(context, DXTimerActivity.class);
        intent.putExtra("order", order);
        intent.putExtra("porder_num", orderNum);
        context.startActivity(intent);
        ((Activity) context).finish();
    }
}
