/*
 * Pays an order through Alipay, either with the installed wallet SDK (pay type "77") or on the web
 * (pay type "71"). pay picks the route from two things: whether the wallet is installed, and which
 * of the two channels RechargeManager reports as shut down. postPayNotify then sends the order to
 * the server through PayRequester. The reply returns to mHandler as message 103: a "77" reply with
 * stat "success" becomes a signed order string, which AliPayRunnable hands to the SDK on a worker
 * thread, and the SDK's raw answer comes back as message 101; any other reply carries a URL that
 * startWebPay opens. pay must run first, since the handler reads order and outTradeNo.
 */
package cn.m4399.recharge.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;

import cn.m4399.recharge.core.RechargeManager;
import cn.m4399.recharge.mvcenter.Order;
import cn.m4399.recharge.mvcenter.Result;
import cn.m4399.recharge.utils.CardUtils;
import cn.m4399.recharge.widgets.HintDialog;

import com.alipay.android.app.sdk.AliPay;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 支付宝支付
 */

public class AliPayChannel extends PayHandler {

    /**
     * Read once in the constructor, so a wallet installed later is not seen by pay on the same
     * object.
     */
    private boolean aliPayInstalled;
    /**
     * Taken from the server's order string in buildPayParams and carried into the Result that
     * handleResult builds.
     */
    private String outTradeNo;

    /**
     * Maps SDK resultStatus codes to string resource names; resultMessage falls back to
     * result_failed_pay_online for any code not listed.
     */
    static SparseArray<String> resultMessages = new SparseArray<String>();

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
        resultMessages.put(7001, "result_failed_pay_online");
    }

    /**
     * Created without an explicit Looper, so it runs on the thread that builds the channel. Both
     * PayRequester and AliPayRunnable post here, and returning false lets Handler.handleMessage
     * run as well.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 103:
                    if (msg.obj != null) {
                        // Try alipay SDK
                        if (msg.arg1 == 77) {
                            if (((JSONObject) msg.obj).optString("stat").equals("success")) {
                                String alipayOrderInfo = buildPayParams((JSONObject) msg.obj);
                                // AliPay.pay blocks until the user finishes, so it runs on its own
                                // thread rather than on this handler's.
                                Runnable alipaySdk = new AliPayRunnable(alipayOrderInfo);
                                Thread alipayThread = new Thread(alipaySdk);
                                alipayThread.start();
                            } else {
                                showOrderError(mContext);
                            }

                        } else {
                            // Alipay web
                            startWebPay((String) msg.obj);
                        }
                    } else {
                        // A null obj here means the reply had no url entry.
                        showOrderError(mContext);
                    }
                    break;

                case 101:
                    handleResult((String) msg.obj);
                    break;
            }
            return false;
        }

        // Codes 6000 and 6001 (result_on_update, result_user_canclled) end silently; every other
        // code, including 9000 and the 7020 parse fallback, opens the result page.
        private void handleResult(String strRet) {
            int resultStatus = parseResultStatus(strRet);
            // Only handle failed result
            if (resultStatus != 6001 && resultStatus != 6000) {
                Result result = new Result(resultStatus, resultMessage(resultStatus),
                        "77", outTradeNo, 1);
                startResultPage(mContext, result, order);
            }
        }
    });

    public AliPayChannel(Context context) {
        super(context);
        aliPayInstalled = CardUtils.isWalletInstalled(mContext);
    }

    /**
     * Example: with the wallet installed, "77" shut and "71" open, the pay type is "71". With the
     * wallet missing and "77" open, the install hint shows even if "71" is open. With both shut,
     * nothing happens at all.
     */
    @Override
    public void pay(Order order) {
        boolean walletPayShutDown = RechargeManager.getChannel(77).isShutDown();
        boolean webPayShutDown = RechargeManager.getChannel(71).isShutDown();

        this.order = order;

        if (aliPayInstalled) {
            if (!walletPayShutDown) {
                // The order id doubles as the pay type: postPayNotify sends it as pay_type, and
                // PayRequester checks it for "77".
                this.order.setOrderId("77");
                postPayNotify(this.order);
            } else if (!webPayShutDown) {
                this.order.setOrderId("71");
                postPayNotify(this.order);
            }
        } else {
            if (!walletPayShutDown) {
                showInstallHint();
            } else if (!webPayShutDown) {
                this.order.setOrderId("71");
                postPayNotify(this.order);
            }
        }
    }

    /**
     * Only the cancel button is wired. It falls back to web pay, re-reading the "71" shutdown flag
     * at click time.
     */
    private void showInstallHint() {
        final HintDialog dialog = new HintDialog(mContext,
                RLayout("m4399_rec_dialog_install_hint"), RStyle("MyDialog"));

        dialog.setCancelListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

                boolean webPayShutDown = RechargeManager.getChannel(71).isShutDown();
                if (!webPayShutDown) {
                    order.setOrderId("71");
                    postPayNotify(order);
                }
            }
        });

        dialog.show();
    }

    /**
     * PayRequester adds the phone number to this map before posting; body repeats the game name.
     */
    private void postPayNotify(Order order) {
        HashMap<String, String> params = new HashMap<String, String>();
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
        PayRequester requester = new PayRequester("http://m.pay.example/pay/sdk_pay_notify.php?ac=api", params, mContext, mHandler);
        requester.start();
    }

    /**
     * Build ali parameters
     */
    private String buildPayParams(JSONObject json) {
        String orderParam = json.optString("params");
        // The order string holds quoted values, so the text between &out_trade_no=" and "&subject
        // is the trade number.
        outTradeNo = CardUtils.substringBetween(orderParam, "&out_trade_no=\"", "\"&subject");
        String sign = json.optString("sign");
        try {
            // Encoding keeps characters such as + and = in the signature intact; if encoding
            // throws, the raw signature is appended instead.
            sign = URLEncoder.encode(sign, "utf-8");
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }
        // For params a="1" the result is a="1"&sign="S"&sign_type="RSA", where S is the encoded
        // signature.
        orderParam += "&sign=\"" + sign + "\"&" + signType();
        return orderParam;
    }

    private String signType() {
        return "sign_type=\"RSA\"";
    }

    private int parseResultStatus(String strRet) {
        String resultStatus = CardUtils.substringBetween(strRet, "resultStatus=\\{", "\\}");
        // 7020 stays when the resultStatus text is missing or not an integer; 7020 is not in
        // resultMessages, so its message falls back to result_failed_pay_online.
        int code = 7020;
        try {
            code = Integer.parseInt(resultStatus);
        } catch (Exception e) {

        }
        return code;
    }

    private static String resultMessage(int resultCode) {
        return RStringStr(resultMessages.get(resultCode, "result_failed_pay_online"));
    }

    private class AliPayRunnable implements Runnable {

        private String payInfo;

        public AliPayRunnable(String payInfo) {
            this.payInfo = payInfo;
        }

        @Override
        public void run() {
            // mContext must be an Activity for this cast.
            AliPay aliPay = new AliPay((Activity) mContext, mHandler);
            String strRet = aliPay.pay(payInfo);
            // Sent as message 101 so that handleResult runs on mHandler's thread, not on this
            // worker.
            Message msg = mHandler.obtainMessage(101);
            msg.obj = strRet;
            msg.sendToTarget();
        }
    }
}
