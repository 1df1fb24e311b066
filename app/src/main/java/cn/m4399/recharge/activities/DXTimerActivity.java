/*
 * Waits for an SMS payment to be confirmed. A one-second CountDownTimer runs for the channel's
 * finishTime seconds, updating the remaining-seconds text and, on each tick, queuing a query for
 * porderNum on a one-thread executor. Each parsed reply is posted to mHandler on the main thread,
 * which reports a result page and cancels the timer when the reply is null or its upstat is 1. If
 * the timer finishes first, status 9002 is reported with the channel's unknownErrMsg, and
 * onDestroy cancels the timer and stops the executor.
 */
package cn.m4399.recharge.activities;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import cn.m4399.recharge.core.RechargeConfig;
import cn.m4399.recharge.mvcenter.Result;
import cn.m4399.recharge.pay.PayHandler;
import cn.m4399.recharge.utils.common.NetUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

/**
 * 短信支付倒计时
 */
public class DXTimerActivity extends BaseActivity {

    private long totalMillis;
    private long remainMillis;
    private CountdownTimer countdownTimer;

    private String porderNum;
    private TextView timeText;

    ScheduledExecutorService executor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        super.setContentView(RLayout("m4399_rec_page_duanxin_timer"));
        initFromIntent();
        // initFromIntent must precede initViews because initTitle and updateTimerText read
        // payChannel and remainMillis.
        initViews();
        initButtons();
        // 提交结果以后，开启超时计时器
        countdownTimer = new CountdownTimer(totalMillis, 1000);
        countdownTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 离开页面后停止计时和查询
        countdownTimer.cancel();
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    protected void initFromIntent() {
        order = getIntent().getParcelableExtra("order");
        porderNum = getIntent().getStringExtra("porder_num");
        // The order id holds the channel id as a decimal string; a non-numeric id makes parseInt
        // throw NumberFormatException.
        payChannel = RechargeConfig.getChannelById(Integer.parseInt(order.getOrderId()));
        // Example: finishTime 60 gives totalMillis and remainMillis of 60000, first shown as 60
        // seconds.
        totalMillis = payChannel.page.finishTime * 1000;
        remainMillis = totalMillis;
    }

    @Override
    public void initTitle() {
        ((TextView) findViewById(RId("sdk_title"))).setText(payChannel.page.title);
    }

    public void updateTimerText() {
        // Integer division drops any part-second, so 59500 ms shows 59.
        String seconds = String.valueOf(remainMillis / 1000);
        String tmpText = String.format(RStringStr("duanxin_timer"), seconds);

        SpannableStringBuilder builder = new SpannableStringBuilder(tmpText);
        // The span covers the first place the seconds digits appear in the formatted text, tinting
        // them with the ARGB colour 0xFFFF7F17.
        int start = tmpText.indexOf(seconds);
        ForegroundColorSpan span = new ForegroundColorSpan(0xFFFF7F17);
        builder.setSpan(span, start, start + seconds.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        timeText.setText(builder);
    }

    public void initViews() {
        initTitle();
        initTelText();
        timeText = (TextView) findViewById(RId("left_time_text"));
        updateTimerText();
    }

    /**
     * Left empty, so the base class's pay action does not run from this page.
     */
    @Override
    public void onGotoPayButtonClicked(View view) {
    }

    private class CountdownTimer extends CountDownTimer {
        public CountdownTimer(long totalMillis, long countDownInterval) {
            super(totalMillis, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Reached only if no reply ended the wait, since the other report paths and onDestroy
            // cancel this timer.
            final int status = 9002;
            final String tmpMsg = payChannel.page.unknownErrMsg;
            final Result result = new Result(status, tmpMsg,
                    order.getOrderId(), porderNum, 0);
            reportResult(result);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // remainMillis is counted down here, one second per tick, apart from
            // millisUntilFinished; once it reaches 0 no further queries are queued.
            if (remainMillis > 0) {
                // 开启定时查询短信发送结果
                startNotifyPolling();
                // 更新倒计时
                remainMillis -= 1000;
                updateTimerText();
            }
        }
    }

    private class NotifyFetcher implements Runnable {
        @Override
        public void run() {
            // Runs on the executor thread, so the blocking GET stays off the main thread; a null
            // parsed reply is treated by the handler as a network failure.
            String httpResponseStr = NetUtils.get("https://pay.example/pay/sdk_pay_notify.php?ac=display&porder=" + porderNum);
            JSONObject jsonObject = NetUtils.analyzeResponse(httpResponseStr);

            // mHandler was created with the activity on the main thread, so result handling and
            // view changes happen there.
            Message msg = mHandler.obtainMessage(117);
            msg.obj = jsonObject;
            msg.sendToTarget();
        }
    }

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 117: {
                    // 已上报结果或已离开页面后，排队查询的回复不再处理
                    if (isFinishing()) {
                        break;
                    }
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    // 网络访问失败，跳转结果界面
                    if (jsonObject == null) {
                        int status = 7003;
                        String tmpMsg = Result.resolveMessage(DXTimerActivity.this, status);
                        Result result = new Result(status, tmpMsg,
                                order.getOrderId(), porderNum, 0);
                        reportResult(result);
                        countdownTimer.cancel();
                    }
                    // 统计短信支付结果
                    else {
                        handleNotify(jsonObject);
                    }
                }
                break;

                default:
                    break;
            }
            return false;
        }

        private void handleNotify(JSONObject jsonObject) {
            // optInt gives 0 when upstat is absent, so such replies leave the wait running and the
            // next tick queries again.
            String upstat = jsonObject.optInt("upstat") + "";
            if (upstat.equals("1")) {
                int status = 0;
                String order_state = jsonObject.optString("order_stat");
                String state = jsonObject.optString("stat");
                // 成功
                if (order_state.equals("1") && state.equals("success")) {
                    status = 9000;
                }
                // 未成功
                else {
                    status = 4006;
                }
                String tmpMsg = Result.resolveMessage(DXTimerActivity.this, status);
                Result result = new Result(status, tmpMsg,
                        order.getOrderId(), porderNum, 0);
                reportResult(result);
                countdownTimer.cancel();
            }
        }
    });

    private void startNotifyPolling() {
        // 循环查询短信支付结果
        if (null == executor) {
            // The executor is created once and reused; with a single thread, queued queries run
            // one at a time in submission order.
            executor = Executors.newScheduledThreadPool(1);
        }
        NotifyFetcher notifier = new NotifyFetcher();
        executor.execute(notifier);
    }

    private void reportResult(Result result) {
        PayHandler.startResultPage(this, result, order);
    }

}
