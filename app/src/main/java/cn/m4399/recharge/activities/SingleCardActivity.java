/*
 * Lets the user pay with one channel, choosing the sum from a grid of amounts split from the
 * channel page's allowMoney list. The channel id and order come from the intent. Picking a sum
 * rewrites the order amount, the sum text and the subject, which pay then sends. Ids 79, 80 and 82
 * pay through the channel's own handler, and other ids defer to CardActivity. A result for request
 * code 5554 becomes a Result that opens a timer page on status 9000 and the result page otherwise.
 */
package cn.m4399.recharge.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cn.m4399.recharge.core.RechargeConfig;
import cn.m4399.recharge.mvcenter.Result;
import cn.m4399.recharge.pay.PayHandler;
import cn.m4399.recharge.pay.SmsPayment;
import cn.m4399.recharge.utils.CardUtils;

/**
 * Pay and recharge with a single card.
 */
public class SingleCardActivity extends CardActivity {

	// The original order amount, kept while the paying sum changes.
	private int orderAmount;

	// Using GridView for showing recommended money of recharging
	GridView recommendGrid;

	String[] recommendSums;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupWindow();
		loadOrderArgs();
		// The layout comes from the channel, so loadOrderArgs must run first.
		super.setContentView(payChannel.page.selectLayoutRes);

		initUnit();
		// The grid must be built before initViews, because initSumPicker indexes recommendSums.
		initRecommendGrid();
		initViews();
		initButtons();
		bindInstruction();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only whether the dialog was showing is saved; onRestoreInstanceState reopens it from
		// that flag.
		outState.putBoolean("showDialog", instructionDialog == null ? false
				: instructionDialog.isShowing());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState.getBoolean("showDialog")) {
			showInstructionDialog();
		}
	}

	/**
	 * Load arguments from intent.
	 */
	private void loadOrderArgs() {
		// Falls back to 9999 when the intent has no dId.
		channelId = getIntent().getIntExtra("dId", 9999);
		order = getIntent().getParcelableExtra("order");
		// The first amount is kept as a baseline, because setSum overwrites the order's amount.
		orderAmount = Integer.parseInt(order.getAmount());
		payChannel = RechargeConfig.getChannelById(channelId);
	}

	private void initSumPicker() {
		sumText = (TextView) findViewById(RId("sum"));

		// Set to the most nearer.
		int nearestIndex = CardUtils.indexOfAmount(order.getAmount(), recommendSums);
		// The order's initial amount is replaced by the chosen entry through setSum, which also
		// builds the subject.
		setSum(recommendSums[nearestIndex]);
	}

	private void updateSubject() {
		int money = Integer.parseInt(order.getAmount());
		// The base subject comes from the configured order, not from this order, so repeated picks
		// never add a second "+" part. For example, with a base amount of 10, a pick of 30 and a
		// rate of 10, the text is the subject plus "+200" and the currency name.
		String dealSubject = RechargeConfig.getOrder().getSubject();
		if (hasSubject()) {
			if (money > orderAmount) {
				dealSubject += "+" + (money - orderAmount)
						* currency.getRate() + currency.getName();
			}
		} else {
			dealSubject = money * currency.getRate()
					+ currency.getName();
		}

		subjectText = (TextView) findViewById(RId("subject"));
		String titleContent = String.format(RStringStr("good_subject"), dealSubject);
		subjectText.setText(titleContent);
		// Kept so that pay sends the same text that is shown.
		subject = dealSubject;
	}

	private void initViews() {
		initTitle();
		initSumPicker();

		underlineInstruction();
		initTelText();
		gameInfoText = (TextView) findViewById(RId("game_info"));
		gameInfoText.setText(order.getUserName());
	}

	private void initRecommendGrid() {
		// Every comma-separated entry must parse as an int, since getView parses each one.
		recommendSums = payChannel.page.allowMoney.split(",");
		if (recommendGrid != null) {
			recommendGrid.removeAllViewsInLayout();
		}
		recommendGrid = (GridView) findViewById(RId("rmd_gridview"));
		recommendGrid.setAdapter(new RecommendAdapter());
	}

	private class RecommendAdapter extends BaseAdapter {

		private Context mContext;

		/**
		 * Starts at the same index that initSumPicker picks, so the highlighted button matches the
		 * sum shown.
		 */
		public int selectedIndex;

		public RecommendAdapter() {
			mContext = SingleCardActivity.this;
			selectedIndex = CardUtils.indexOfAmount(order.getAmount(),
					recommendSums);
		}

		@Override
		public int getCount() {
			return recommendSums.length;
		}

		@Override
		public Object getItem(int position) {
			return recommendSums[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			View row = convertView;

			if (row == null) {
				row = LayoutInflater.from(mContext).inflate(
						RLayout("m4399_rec_item_rmd"), null);
				// Keeps the button's own text colours for a reused row.
				row.setTag(((Button) row.findViewById(RId("rmd_item"))).getTextColors());
			}

			// Disable sums below the original amount when the subject is fixed.
			final Button rmdButton = (Button) row.findViewById(RId("rmd_item"));
			int number = Integer.parseInt(recommendSums[position]);
			// Enabled state and colour are reset first, because a reused row may still hold a
			// disabled look from another position. With a base amount of 30, an entry of 10 is
			// disabled when a subject exists.
			rmdButton.setEnabled(true);
			rmdButton.setTextColor((ColorStateList) row.getTag());
			if (hasSubject() && number < orderAmount) {
				rmdButton.setEnabled(false);
				rmdButton.setTextColor(0xffaaaaaa);
			}
			rmdButton.setText(recommendSums[position] + unitName);
			rmdButton.setSelected(false);
			if (position == selectedIndex) {
				rmdButton.setSelected(true);
			}
			rmdButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (selectedIndex != position) {
						// The previously selected button is null when its row is not visible, so
						// only its state on screen is cleared.
						Button lastSelected = visibleItemButton((GridView) parent, selectedIndex);
						if (lastSelected != null) {
							lastSelected.setSelected(false);
						}
						rmdButton.setSelected(true);
						setSum(recommendSums[position]);
						selectedIndex = position;
					}
				}
			});
			return row;
		}

	}

	@Override
	public void onGotoPayButtonClicked(View view) {
		if (payChannel.isShutDown()) {
			showInstruction(payChannel.name, payChannel.page.shutdown);
		} else {
			final String orderId = order.getOrderId();
			if (orderId.equals("79") || orderId.equals("80")
					|| orderId.equals("82")) {
				order.setSubject(subject);
				// The handler is created before pay is called, and onActivityResult later reads
				// its orderInfo.
				payChannel.createHandler(this);
				payChannel.handler.pay(order);
			} else {
				super.onGotoPayButtonClicked(view);
			}
		}
	}

	private void setSum(String sumValue) {
		order.setAmount(sumValue);
		sumText.setText(sumValue);
		updateSubject();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 5554) {
			int status;
			// No result data maps to 7003; otherwise the succ extra maps to 9000 when true and
			// 4006 when false.
			if (data == null) {
				status = 7003;
			} else {
				if (data.getExtras().getBoolean("succ")) {
					status = 9000;
				} else {
					status = 4006;
				}
			}
			String smsOrderNum = payChannel.handler.orderInfo;
			Result result = new Result(status,
					Result.resolveMessage(this, status), order.getOrderId(),
					smsOrderNum, 0);

			if (status == 9000) {
				SmsPayment.startTimerActivity(this, order, smsOrderNum);
			} else {
				PayHandler.startResultPage(this, result, order);
			}
		}
	}

}
