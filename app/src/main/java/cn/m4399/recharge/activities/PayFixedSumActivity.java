/*
 * Shows a fixed-amount pay page for the channel given by the dId extra, filling amount, subject,
 * phone text and account once, and for channel 0 the youbi balance. The balance comes from
 * RechargeConfig when that is non-negative, else from saved state, else from a background
 * OrderSubmitter request whose JSON reply reaches mHandler as message 106. Paying creates the
 * channel handler, checks the balance for channel 0 and calls pay. onActivityResult for request
 * 5554 turns the returned intent into a status, then opens the timer page on success or the result
 * page otherwise.
 */
package cn.m4399.recharge.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.m4399.recharge.core.RechargeConfig;
import cn.m4399.recharge.mvcenter.Result;
import cn.m4399.recharge.pay.OrderSubmitter;
import cn.m4399.recharge.pay.PayHandler;
import cn.m4399.recharge.pay.SmsPayment;
import cn.m4399.recharge.pay.YoubiHandler;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 用于固定金额支付
 */
public class PayFixedSumActivity extends BaseActivity {

    private String youbiBalance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        initFromIntent();
        setContentView(payChannel.page.submitLayoutRes);
        initViews();
        // A non-negative config balance is used directly but displayed only for channel 0; other
        // channels then show no balance and make no request.
        if (RechargeConfig.getYoubiBalance() >= 0) {
            if (channelId == 0) {
                youbiBalance = String.valueOf(RechargeConfig.getYoubiBalance());
                showYoubiBalance(youbiBalance);
            }
        } else if (savedInstanceState != null && savedInstanceState.getString("youbi_balance") != null) {
            youbiBalance = savedInstanceState.getString("youbi_balance");
            showYoubiBalance(youbiBalance);
        } else {
            requestBalance();
        }
        initButtons();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The balance is saved only when the order id is the string "0".
        if (order.getOrderId().equals("0")) {
            outState.putString("youbi_balance", youbiBalance);
        }
    }

    private void initFromIntent() {
        // Without a dId extra channelId is 9999, which is looked up like any other id.
        channelId = getIntent().getIntExtra("dId", 9999);
        order = getIntent().getParcelableExtra("order");

        payChannel = RechargeConfig.getChannelById(channelId);
    }

    protected void initSumViews() {
        sumText = (TextView) findViewById(RId("sum"));
        sumText.setText(order.getAmount());
        refreshSubject();
    }

    protected void refreshSubject() {
        int amount = Integer.parseInt(order.getAmount());
        String _sub = RechargeConfig.getOrder().getSubject();
        if (hasSubject()) {
            subject = _sub;
        } else {
            subject = new StringBuilder().append(amount * currency.getRate()).append(currency.getName()).toString();
        }
        subjectText = (TextView) findViewById(RId("subject"));
        String fmtSubject = String.format(RStringStr("good_subject"), subject);
        subjectText.setText(fmtSubject);
    }

    protected void initGameInfo() {
        gameInfoText = (TextView) findViewById(RId("game_info"));
        gameInfoText.setText(String.format(RStringStr("sdk_account"), order.getUserName()));
    }

    private void initViews() {
        initTitle();
        initUnit();
        initSumViews();
        // 初始化电话号码
        initTelText();
        initGameInfo();
    }

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 106: {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    if (null != jsonObject) {
                        // A reply without this key gives an empty string from optString.
                        youbiBalance = jsonObject.optString("u_avallable_amount");
                    } else {
                        // 余额查询失败提示
                        Toast toast = Toast.makeText(PayFixedSumActivity.this,
                                RStringStr("balance_none"),
                                Toast.LENGTH_SHORT);
                        toast.show();
                        // On a failed request the balance falls back to "0", which is what gets
                        // shown.
                        youbiBalance = "0";
                    }
                    showYoubiBalance(youbiBalance);
                }
                break;

                default:
                    break;
            }
            return false;
        }
    });

    private void requestBalance() {
        // Only channel 0 (youbi) asks for the balance, as PayUnfixedSumActivity does.
        if (order != null && channelId != 0) {
            return;
        }
        // 请求余额
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("uid", order.getUserId());
        args.put("token", order.getToken());
        args.put("game_union", order.getGameUnion());
        // 启动余额查询线程
        OrderSubmitter submitter = new OrderSubmitter("https://pay.example/pay/sdk_pay_notify.php?ac=amount",
                args, this, mHandler);
        // The reply comes back through mHandler, passed to the submitter here.
        submitter.start();
    }

    private void showYoubiBalance(String balance) {

        // Either view may be absent from the channel's layout; each is shown only if found.
        TextView verticalLine = (TextView) findViewById(RId("youbi_vertical_line"));
        TextView balanceNum = (TextView) findViewById(RId("balance_num"));

        if (null != verticalLine) {
            verticalLine.setVisibility(View.VISIBLE);
        }
        if (null != balanceNum) {
            balanceNum.setVisibility(View.VISIBLE);
            balanceNum.setText(String.format(RStringStr("youbi_balance"), balance));
        }
    }

    @Override
    public void onGotoPayButtonClicked(View view) {
        // 判断可用性
        if (payChannel.isShutDown()) {
            showInstruction(payChannel.name, payChannel.page.shutdown);
        } else {
            // The subject built by refreshSubject is written into the order before paying.
            order.setSubject(subject);
            // Must precede pay, and onActivityResult later reads handler.orderInfo from this
            // handler.
            payChannel.createHandler(this);
            // For channel 0, pay only goes ahead when checkYoubiSufficient accepts the balance
            // against the order amount.
            if (channelId == 0) {
                if (YoubiHandler.checkYoubiSufficient(PayFixedSumActivity.this,
                        youbiBalance, order.getAmount())) {
                    payChannel.handler.pay(order);
                }
            } else {
                payChannel.handler.pay(order);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5554) {
            int status;
            // Example: null data gives 7003; extras with succ true give 9000; succ false or
            // missing gives 4006.
            if (data == null) { //结果返回异常
                status = 7003;
            } else {
                if (data.getExtras().getBoolean("succ")) { // 成功
                    status = 9000;
                } else {
                    status = 4006;
                }
            }
            // orderInfo is read from the handler that createHandler made in
            // onGotoPayButtonClicked.
            String porderNum = payChannel.handler.orderInfo;
            String tmpMsg = Result.resolveMessage(this, status);
            Result result = new Result(status, tmpMsg,
                    order.getOrderId(), porderNum, 0);

            // Success opens the timer page through SmsPayment.startTimerActivity with porderNum;
            // the Result built above is used only on the other path.
            if (status == 9000) {
                SmsPayment.startTimerActivity(
                        PayFixedSumActivity.this, order, porderNum);
            } else {
                PayHandler.startResultPage(this, result, order);
            }
        }
    }
}
