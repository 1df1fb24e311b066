package cn.m4399.recharge.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.recharge.core.PayChannelCodes;
import cn.m4399.recharge.core.RechargeManager;
import cn.m4399.recharge.mvcenter.Result;

/**
 * 支付结果的页面
 */
public class PayResultActivity extends BaseActivity {

	private Result result;

	Button gotoPayButton;
	TextView orderNumberText;
	ImageView payResultIcon;
	TextView payResultText;
	TextView helpLink;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupWindow();

		setContentView(RLayout("m4399_rec_page_pay_result"));

		// 获取传递过来的order对象
		order = getIntent().getParcelableExtra("order");
		channelId = Integer.parseInt(order.getChannelId());
		// 获取传递过来的result对象
		result = getIntent().getParcelableExtra("result");
		// 获取当前页面的对应的channel
		this.channel = RechargeManager.getChannel(channelId);

		// 初始化标题
		initTitle();

		// 初始化页面控件
		initResultViews();

		// 初始化订单号
		initOrderNumber();

		// 更新电话信息
		updateTelephone();

		// 按钮初始化
		bindButtons();

		// 继续支付按钮状态初始化
		initGotoPayButton();

		this.helpLink = (TextView) findViewById(RId("sdk_help_link"));
		if (helpLink != null) {
			helpLink.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onHelpTextClicked(v);
				}
			});
		}
		// 广播支付结果
		Intent orderFailure = new Intent("com.ftnn.mvcenter.PAY_OVER_ACTION");
		orderFailure.putExtra("result", result);
		sendBroadcast(orderFailure);
	}

	private void initGotoPayButton() {
		gotoPayButton = (Button) findViewById(RId("goto_pay"));
		gotoPayButton.setText(RString("back_land"));

		if (result.getSubmitted() == 1) {
			gotoPayButton.setVisibility(View.VISIBLE);
		} else {
			gotoPayButton.setVisibility(View.GONE);
		}

		gotoPayButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(PayResultActivity.this, RechargeCenterActivity.class);
				i.putExtra("order", RechargeManager.getCurrentOrder());
				startActivity(i);
				finish();
			}
		});

	}

	/**
	 * 根据支付结果对view进行设置
	 */
	private void initResultViews() {
		String payResultTips = RStringStr("pay_comma");
		int payResultIconId;

		if (result.getCode() == 9000) {// 支付成功
			payResultIconId = RDrawable("m4399_rec_pay_success");
			if (PayChannelCodes.allowedCodes.contains(channelId)) {
				payResultTips = RStringStr("card_pay_success_tips");
			} else {
				payResultTips = RStringStr("pay_success_tips");
			}
		} else if (result.getCode() == 9001) {
			payResultIconId = RDrawable("m4399_rec_pay_success");
			payResultTips = result.getMessage(this);
			if (PayChannelCodes.allowedCodes.contains(channelId)) {
				showWarmTip(RStringStr("card_delay_warm_tips"));
			}
		} else if (result.getCode() == 9002) {// 订单已提交
			payResultIconId = RDrawable("m4399_rec_pay_success");
			if (PayChannelCodes.otherCodes.contains(channelId)) {
				payResultTips = RStringStr("result_order_submitted_tips");
				showWarmTip(RStringStr("duanxin_delay_tip") + channel.config.delayHint.replace(":", ", "));
			} else {
				payResultTips = String.format(payResultTips, RStringStr("result_order_submitted_tips"),
						result.getMessage(this));
			}
		} else { // 支付失败
			payResultIconId = RDrawable("m4399_rec_pay_failed");
			if (PayChannelCodes.otherCodes.contains(channelId)) {
				payResultTips = RStringStr("pay_failed_tips");
				showWarmTip(RStringStr("duanxin_failed_tip"));
			} else {// 其他渠道
				payResultTips = String.format(payResultTips, RStringStr("pay_failed_tips"), result.getMessage(this));
			}
		}

		payResultText = (TextView) findViewById(RId("pay_result"));
		payResultText.setText(payResultTips);

		payResultIcon = (ImageView) findViewById(RId("pay_result_iv"));
		payResultIcon.setImageResource(payResultIconId);
	}

	private void showWarmTip(String warmTip) {
		TextView warmTipView = (TextView) findViewById(RId("warm_tip"));
		String delayWarmTip = String.format(RStringStr("pay_warm_emessage"), warmTip);

		if (warmTipView != null) {
			warmTipView.setVisibility(View.VISIBLE);
			warmTipView.setText(delayWarmTip);
		}
	}

	/**
	 * 初始化订单号
	 */
	private void initOrderNumber() {
		orderNumberText = (TextView) findViewById(RId("pay_eorder"));
		String eOrder = result.getOrderNumber();
		String orderFormat = orderNumberText.getText().toString();

		if (eOrder == null || eOrder.length() == 0) {
			orderNumberText.setVisibility(View.GONE);
		} else {
			orderNumberText.setVisibility(View.VISIBLE);
			orderFormat = String.format(orderFormat, eOrder);
			orderNumberText.setText(orderFormat);
		}
	}

	public void onHelpTextClicked(View v) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://help.example/help/article-pay"));
		i.addCategory(Intent.CATEGORY_BROWSABLE);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		startActivity(i);
	}

	@Override
	public void onCancelButtonClicked(View v) {
		finish();
	}

	@Override
	public void onGotoPayButtonClicked(View v) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onCancelButtonClicked(null);
		}
		return false;
	}

}
