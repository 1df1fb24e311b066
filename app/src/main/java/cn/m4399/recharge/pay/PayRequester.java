/*
 * Posts a parameter map to a server URL on an AsyncTask while a loading dialog shows, then turns
 * the reply's stat into a message for the caller's handler. A request_unusual reply starts a
 * captcha loop: resultHandler shows CaptchaDialog and CaptchaFetchTask downloads the image into
 * captchaBitmap. The OK button sends the input to CaptchaCheckTask, and a passing check calls
 * start again, resending the same parameters. dispatchResult routes the reply by URL suffix and
 * pay_type into message 106, 107 or 103. Network calls run in doInBackground; dialog work runs on
 * resultHandler or in onPostExecute.
 */
package cn.m4399.recharge.pay;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.m4399.recharge.core.PayStateStore;
import cn.m4399.recharge.core.RechargeManager;
import cn.m4399.recharge.mvcenter.Result;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.NetUtils;
import cn.m4399.recharge.widgets.CaptchaDialog;
import cn.m4399.recharge.widgets.MyProgressDialog;
import cn.m4399.recharge.widgets.ToastView;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 支付通知信息类
 */
public class PayRequester {

    private String requestUrl;

    private HashMap<String, String> requestParams;

    private Context mContext;

    /**
     * The caller's handler; only dispatchResult posts to it.
     */
    private Handler mHandler;

    private CaptchaDialog captchaDialog;

    /**
     * Written on a background thread by CaptchaFetchTask and read in resultHandler after message
     * 112; null means the download failed.
     */
    private Bitmap captchaBitmap;

    private MyProgressDialog loadingDialog;

    /**
     * Message 109 opens the dialog and fetches an image, 110 reveals the dialog's error text, 112
     * shows a fetched image, and 111 (captcha passed) resends the request.
     */
    private Handler resultHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 109) {
                showCaptchaDialog();
                fetchCaptcha();
            } else if (msg.what == 110) {
                // 110 comes either from a captcha_error pay reply or from a failed captcha check.
                captchaDialog.setMessageVisibility(View.VISIBLE);

            } else if (msg.what == 112) {
                if (captchaBitmap != null) {
                    captchaDialog.setCodeImage(captchaBitmap);
                    captchaDialog.setMessageVisibility(View.INVISIBLE);
                } else {
                    // Without a bitmap the old image stays and only a toast appears.
                    ToastView.show(mContext, FtnnRes.RStringStr("id_refresh_no_network"), 2000);
                }

            } else if (msg.what == 111) {
                // start builds a fresh PayNotifyTask, so the resend carries the same
                // requestParams, phone number included.
                start();
            }
            return false;
        }
    });

    public PayRequester(String requestUrl, HashMap<String, String> requestParams, Context context, Handler handler) {
        this.requestUrl = requestUrl;
        this.requestParams = requestParams;
        // Written into the caller's own map, so the caller's HashMap gains a phone entry too.
        this.requestParams.put("phone", RechargeManager.getPhoneNumber());
        mContext = context;
        this.mHandler = handler;
        // One dialog per requester, shown and hidden around each PayNotifyTask, resends included.
        loadingDialog = MyProgressDialog.create(mContext, FtnnRes.RStringStr("on_loading"));
    }

    public void start() {
        // An AsyncTask can execute only once, so each start needs a new task.
        PayNotifyTask task = new PayNotifyTask();
        task.execute();
    }

    /**
     * 显示"身份验证"窗口
     */
    private void showCaptchaDialog() {
        // Built once and reused, so the listeners are attached only on first display.
        if (captchaDialog == null) {
            captchaDialog = new CaptchaDialog(mContext, FtnnRes.RStyle("MyDialog"));
            // 刷新验证码按钮监听器
            captchaDialog.setRefreshListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    captchaDialog.clearInput();
                    fetchCaptcha();
                }
            });

            captchaDialog.setOkListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    checkCaptcha(captchaDialog.getInputText());
                }
            });
        }
        captchaDialog.show();
    }

    /**
     * Only token, uid and game_union from the original request go along with the captcha.
     */
    private void checkCaptcha(String captcha) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", requestParams.get("token"));
        params.put("uid", requestParams.get("uid"));
        params.put("game_union", requestParams.get("game_union"));
        params.put("captcha", captcha);
        CaptchaCheckTask captchaTask = new CaptchaCheckTask(params);
        captchaTask.execute();
    }

    /**
     * 获取身份验证图片
     */
    private void fetchCaptcha() {
        CaptchaFetchTask captchaTask = new CaptchaFetchTask();
        captchaTask.execute();
    }

    private class PayNotifyTask extends AsyncTask<Integer, Integer, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.showDialog();
        }

        @Override
        protected JSONObject doInBackground(Integer... params) {
            JSONObject result = null;
            // With no network the result stays null, which parseStatus turns into 96.
            if (NetUtils.hasNetwork(mContext)) {
                result = NetUtils.analyzeResponse(NetUtils.post(requestUrl, requestParams));
            } else {
                ToastView.show(mContext, FtnnRes.RStringStr("order_fail_no_network"), 2000);
            }
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);

            // Example: stat "captcha_error" gives 110, which goes to resultHandler. "error" gives
            // 113 and still reaches dispatchResult, so the caller sees the failed reply.
            int type = parseStatus(result);
            switch (type) {
            case 109:
            case 110:
                sendMessageCode(type);
                break;
            case 113:
            case 108:
                dispatchResult(result);
                break;
            case 96:
                ToastView.show(mContext, FtnnRes.RStringStr("order_fail_no_network"), 2000);
                break;
            // An unknown stat maps to code 0 and never reaches the caller; only the dialogs close.
            default:
                break;
            }

            // The captcha dialog closes after every reply; a queued 109 is handled after this and
            // reopens it.
            if (captchaDialog != null && captchaDialog.isShowing())
                captchaDialog.dismiss();
            loadingDialog.hideDialog();
        }

        /**
         * Null maps to 96; otherwise request_unusual maps to 109, captcha_error to 110, success to
         * 108, error to 113, and anything else to 0.
         */
        private int parseStatus(JSONObject result) {
            int type = 0;
            if (result == null) {
                type = 96;
            } else {
                String status = result.optString("stat");
                if (status.equals("request_unusual"))
                    type = 109;
                else if (status.equals("captcha_error"))
                    type = 110;
                else if (status.equals("success"))
                    type = 108;
                else if (status.equals("error"))
                    type = 113;
            }
            return type;
        }

        private void dispatchResult(JSONObject result) {
            Message msg = mHandler.obtainMessage();
            // A request ending in ?ac=amount gives 106 with the amount object, and one ending in
            // ?ac=exchange gives 107 with a built Result. The channel classes use ?ac=api and take
            // the last branch.
            if (requestUrl.endsWith("?ac=amount")) {
                /* 获取用户余额 */
                msg.what = 106;
                msg.obj = result.optJSONObject("amount");
            } else if (requestUrl.endsWith("?ac=exchange")) {
                /* 兑换 */
                msg.what = 107;
                msg.obj = buildResult(result);
            } else {
                msg.what = 103;
                // pay_type must be present here. For "77" the whole reply goes out flagged with
                // arg1 77; for "82", "79" and "80" the whole reply goes out; any other type sends
                // only the url value, null if absent.
                if (requestParams.get("pay_type").equals("77")) {
                    msg.obj = result;
                    msg.arg1 = 77;
                } else if (!requestParams.get("pay_type").equals("82")
                        && !requestParams.get("pay_type").equals("79")
                        && !requestParams.get("pay_type").equals("80")) {
                    msg.obj = result.opt("url");
                } else {
                    msg.obj = result;
                }
            }
            msg.sendToTarget();
        }

        private void sendMessageCode(int notifyStatus) {
            resultHandler.obtainMessage(notifyStatus).sendToTarget();
        }

        /**
         * Example: order_stat "1" with stat "success" gives 9000 and the ordernum. Anything else
         * gives 7002 with the server's order and msg, and a null reply gives 7003.
         */
        private Result buildResult(JSONObject json) {
            String message = null;
            int resultCode;
            String orderNum = "";
            if (json == null) {
                resultCode = 7003;
            } else {
                if (json.optString("order_stat").equals("1") && json.optString("stat").equals("success")) {
                    resultCode = 9000;
                    orderNum = json.optString("ordernum");
                    // The pay state is recorded in PayStateStore only on success.
                    PayStateStore.saveType(mContext, "0");
                    PayStateStore.increaseTimes(mContext);
                } else {
                    resultCode = 7002;
                    orderNum = json.optString("order");
                    message = json.optString("msg");
                }
            }

            // Only the 9000 and 7003 paths reach this, since optString returns "" rather than null
            // for a missing msg.
            if (message == null) {
                message = Result.resolveMessage(mContext, resultCode);
            }

            return new Result(resultCode, message, "0", orderNum, 0);
        }
    }

    /**
     * Sends the captcha to the checkcap endpoint and reports 111 on stat "success", 110 otherwise.
     */
    private class CaptchaCheckTask extends AsyncTask<Integer, Integer, JSONObject> {

        HashMap<String, String> params;

        public CaptchaCheckTask(HashMap<String, String> params) {
            this.params = params;
        }

        protected JSONObject doInBackground(Integer... params) {
            JSONObject result = null;
            if (NetUtils.hasNetwork(mContext)) {
                result = NetUtils.analyzeResponse(NetUtils.postId("http://m.pay.example/pay/sdk_pay_notify.php?ac=checkcap",
                        this.params));
            }

            return result;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);

            // With a null reply, what stays 0, which resultHandler ignores, so only the toast
            // appears.
            Message msg = resultHandler.obtainMessage();
            if (result == null) {
                ToastView.show(mContext, FtnnRes.RStringStr("id_fail_no_network"), 2000);
            } else {
                if (result.optString("stat").equals("success"))
                    msg.what = 111;
                else
                    msg.what = 110;
            }
            msg.sendToTarget();
        }
    }

    /**
     * Downloads a fresh captcha image on each run.
     */
    private class CaptchaFetchTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {
            captchaBitmap = NetUtils.getBitmap("http://m.pay.example/pay/sdk_pay_notify.php?ac=captcha");
            return null;
        }

        @Override
        protected void onPostExecute(Integer captchaState) {
            super.onPostExecute(captchaState);
            // 112 is sent whether or not the download worked; the handler checks captchaBitmap for
            // null.
            resultHandler.obtainMessage(112).sendToTarget();
        }
    }
}
