/*
 * Shows the outcome of a payment passed in the "result" extra. onCreate picks an icon and message
 * from the result code and the channel's kind, shows the order number from the result's extra
 * info, and then broadcasts the same result to receivers in this app. Because that broadcast
 * already reported the outcome, closing or pressing back here only finishes. The pay button
 * becomes a back-to-center button, shown only when the result's extra code asks for it.
 */
package cn.m4399.recharge.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.recharge.core.PayStatusCodes;
import cn.m4399.recharge.core.RechargeConfig;
import cn.m4399.recharge.mvcenter.Order;
import cn.m4399.recharge.mvcenter.Result;

public class PayResultActivity extends BaseActivity {

	private Result result;
    
    TextView helpLink;  // 充值日常遇到问题，查看充值使用帮助
    
    TextView resultText;
    ImageView resultImage;
    TextView orderNumberText; // 订单号
    Button gotoPayButton;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        setContentView(RLayout("m4399_rec_page_pay_result"));

        order = getIntent().getParcelableExtra("order");
        // The channel id is parsed from the order's id string, so that string must be an integer.
        channelId = Integer.parseInt(order.getOrderId());
        
        result = getIntent().getParcelableExtra("result");
        payChannel = RechargeConfig.getChannelById(channelId);

        initTitle();
        initResultView();
        initOrderNumber();
        initTelText();
        // initGotoPayButton runs after initButtons, so its own listener replaces the one on the
        // same goto_pay button; that is why onGotoPayButtonClicked here is empty.
        initButtons();
        initGotoPayButton();
        helpLink = (TextView)findViewById(RId("sdk_help_link"));
        if (null != helpLink) {
            helpLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onHelpTextClicked(v);
                }
            });
        }

        // Broadcast that the pay action is over.
        Intent i = new Intent("com.ftnn.mvcenter.PAY_OVER_ACTION");
        // setPackage limits delivery to receivers inside this application.
        i.setPackage(getPackageName());
        i.putExtra("result", result);
        sendBroadcast(i);
    }

    private void initGotoPayButton() {
        this.gotoPayButton = (Button)this.findViewById(this.RId("goto_pay"));
        this.gotoPayButton.setText(RString("back_land"));
        // extraCode==1时显示返回首页按钮，否则不显示
        if(result.getExtraCode()==1){
        	this.gotoPayButton.setVisibility(View.VISIBLE);
        }else{
        	this.gotoPayButton.setVisibility(View.GONE);
        }
        this.gotoPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent intent = new Intent(PayResultActivity.this, RechargeCenterActivity.class);
				// Reopens the center with the shared RechargeConfig order, not this page's order.
				intent.putExtra("order", RechargeConfig.getOrder());
				startActivity(intent);
				finish();
            }
        });

    }

    private void initResultView() {
        String format = RStringStr("pay_comma");

        int rid = 0;
        String msg = null;
        // Codes 9000, 9001 and 9002 all show the success icon, and any other code shows the
        // failure icon; card and SMS channels are told apart by membership in PayStatusCodes' id
        // sets.
        if (result.getCode() == 9000) {
            rid = RDrawable("m4399_rec_pay_success");
            msg = PayStatusCodes.cardChannelIds.contains(channelId)
                ? RStringStr("card_pay_success_tips")
                : RStringStr("pay_success_tips");
        } else if (result.getCode() == 9001) {
            rid = RDrawable("m4399_rec_pay_success");
            msg = result.getMessage(this);
            if (PayStatusCodes.cardChannelIds.contains(channelId)) {
                showWarmTip(RStringStr("card_delay_warm_tips"));
            }
        } else if (result.getCode() == 9002) {
            rid = RDrawable("m4399_rec_pay_success");
            if (PayStatusCodes.smsChannelIds.contains(channelId)) {
                msg = RStringStr("result_order_submitted_tips");
                // The tel hint's colons become ", " so that, for example, "a:b" reads as "a, b"
                // inside the sentence.
                showWarmTip(RStringStr("duanxin_delay_tip")
                        + getString(payChannel.page.telHintRes).replace(":", ", "));
            } else {
                // pay_comma joins the fixed tip and the result's own message into one line.
                msg = String.format(format, RStringStr("result_order_submitted_tips"), result.getMessage(this));
            }
        } else {
            rid = RDrawable("m4399_rec_pay_failed");
            if (PayStatusCodes.smsChannelIds.contains(channelId)) {
                msg = RStringStr("pay_failed_tips");
                showWarmTip(RStringStr("duanxin_failed_tip"));
            } else {
                msg = String.format(format, RStringStr("pay_failed_tips"), result.getMessage(this));
            }
        }

        resultText = (TextView)this.findViewById(RId("pay_result"));
        resultText.setText(msg);

        resultImage = (ImageView) findViewById(RId("pay_result_iv"));
        resultImage.setImageResource(rid);
    }

    /**
     * The tip view is optional; without it the text is built but not shown.
     */
    private void showWarmTip(String warmTip) {
        TextView payWarmTip = (TextView)this.findViewById(RId("warm_tip"));
        String payWarmEMessage = String.format(RStringStr("pay_warm_emessage"), warmTip);
        if (null != payWarmTip) {
            payWarmTip.setVisibility(View.VISIBLE);
            payWarmTip.setText(payWarmEMessage);
        }
    }

    private void initOrderNumber() {
        orderNumberText = (TextView)this.findViewById(RId("pay_eorder"));
        String extra = result.getExtraInfo();
        // The view's text from the layout serves as the format pattern, and extra fills its
        // placeholder; a null or empty extra hides the view instead.
        String template = orderNumberText.getText().toString();

        if (extra == null || extra.length() == 0) {
            orderNumberText.setVisibility(View.GONE);
        } else {
            orderNumberText.setVisibility(View.VISIBLE);
            String text = String.format(template, extra);
            orderNumberText.setText(text);
        }
    }

    /**
     * Opens the help page in whatever browser handles the view intent.
     */
    public void onHelpTextClicked(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://my.paysite.example/help/article-pay"));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        startActivity(intent);
    }

    @Override
    public void onCancelButtonClicked(View v) {
        // Unlike the base class, this sends no cancel broadcast, since onCreate already sent the
        // result.
        finish();
    }
    
    @Override
    public void onGotoPayButtonClicked(View v) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like the close view and only finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.onCancelButtonClicked(null);
        }
        return false;
    }
}
