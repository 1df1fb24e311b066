package cn.m4399.recharge.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cn.m4399.recharge.core.RechargeManager;
import cn.m4399.recharge.pay.SmsPayChannel;
import cn.m4399.recharge.pay.PayFailureHandler;
import cn.m4399.recharge.mvcenter.Order;
import cn.m4399.recharge.mvcenter.Result;
import cn.m4399.recharge.utils.AppInfoUtils;

/*
 * 任意面值支付页面
 */
public class SingleCardActivity extends CardActivity {

	private int originalSum;

	GridView rmdGrid; // 显示推荐面值的网格View
	String[] amounts; // 推荐的面值

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupWindow();
		// Must run before setContentView, because the layout id comes from the loaded channel.
		loadOrder();
		super.setContentView(channel.config.layoutId);

		initUnit();
		// Must precede initViews(), whose initSumText() reads amounts.
		initRecommendGrid();
		initViews();
		bindButtons();
		bindInstruction();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Lets onRestoreInstanceState reopen the instruction dialog after recreation.
		outState.putBoolean("showDialog", instructionDialog != null && instructionDialog.isShowing());
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if(savedInstanceState.getBoolean("showDialog")) {
			showCardInstruction();
		}
	}
	
	private void loadOrder() {
		// Falls back to 9999 when the extra is absent.
		channelId = getIntent().getIntExtra("dId", 9999);
		order = (Order) getIntent().getParcelableExtra("order");

		// Kept as the sum the order arrived with. Later selections overwrite the order's sum, and
		// this stays the floor for orders that have a subject.
		originalSum = Integer.parseInt(order.getSum());

		channel = RechargeManager.getChannel(channelId);
	}
	
	private void initSumText() {
		sumView = (TextView) findViewById(RId("sum"));
		int index = AppInfoUtils.indexOfAmount(order.getSum(), amounts);
		// Replaces the order's sum with the matched recommended amount and refreshes the subject.
		applySelectedSum(amounts[index]);
	}

	@SuppressLint("UseValueOf")
	private void updateSubjectText() {
		int selectedSum = Integer.parseInt(order.getSum());

		String subjectRaw = RechargeManager.getCurrentOrder().getSubject();
		boolean hasSubject = hasSubject();
		if (hasSubject) {
			// Only the excess over the original sum is added: original 10, selected 30, ratio 10
			// gives subject + "+200" + currency name. Without a subject, 30 gives "300" + name.
			if (selectedSum > originalSum) {
				int sum = ((new Integer(selectedSum - originalSum) * currency.getRatio()));
				subject = subjectRaw + "+" + sum + currency.getName();
			} else {
				subject = subjectRaw;
			}
		} else {
			int sum = (new Integer(selectedSum) * currency.getRatio());
			subject = sum + currency.getName();
		}

		subjectView = (TextView) findViewById(RId("subject"));
		String format = String.format(RStringStr("good_subject"), subject);
		subjectView.setText(format);
	}	

	private void initViews() {
		initTitle();
		
		initSumText();

		underlineInstruction();
		
		updateTelephone();
		
		gameInfoView = (TextView) findViewById(RId("game_info"));
		gameInfoView.setText(order.getGameInfo());

	}

	private void initRecommendGrid() {
		// Comma-separated list, and each entry must parse as an int in getView.
		amounts = channel.config.recommendAmounts.split(",");
		if(rmdGrid != null) {
			rmdGrid.removeAllViewsInLayout();
		}
		rmdGrid = (GridView) findViewById(RId("rmd_gridview"));
		rmdGrid.setAdapter(new RecommendAdapter());
	}

	@Override
	public void onGotoPayButtonClicked(View view) {
		if (channel.isUnavailable()) {
			// 暂不可用的支付方式，仅显示说明
			showInstructionDialog(channel.channelName, channel.config.instruction);
		} else {
			// 79、80、82 直接下单支付，其余交给父类处理
			String payType = order.getChannelId();
			// Only these three ids pay here, with the composed subject copied into the order
			// first.
			if (payType.equals("79") || payType.equals("80") || payType.equals("82")) {
				order.setSubject(subject);
				channel.bindContext(this);
				channel.payHandler.pay(order);
			} else {
				super.onGotoPayButtonClicked(view);
			}
		}
	}
	
	private void applySelectedSum(String selectedSum) {
		order.setSum(selectedSum);
		sumView.setText(selectedSum);
		updateSubjectText();
	}

	private class RecommendAdapter extends BaseAdapter {
		private Context mContext;
		public int selectedIndex;

		public RecommendAdapter() {
			mContext = SingleCardActivity.this;
			selectedIndex = AppInfoUtils.indexOfAmount(order.getSum(), amounts);
		}

		@Override
		public int getCount() {
			return amounts.length;
		}

		@Override
		public Object getItem(int position) {
			return amounts[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			View gridView;
			if (convertView == null) {
				gridView = LayoutInflater.from(mContext).inflate(RLayout("m4399_rec_item_rmd"), null);
			} else {
				gridView = convertView;
			}
			final Button rmdButton = (Button) gridView.findViewById(RId("rmd_item"));
			int amount = Integer.parseInt(amounts[position]);
			//在固定订单,且面值小于订单金额，不可用
			if (hasSubject() && amount < originalSum) {
				rmdButton.setEnabled(false);
				rmdButton.setTextColor(0xffaaaaaa);
			}
			rmdButton.setText(amounts[position] + unitName);
			
			if (position == selectedIndex) {
				rmdButton.setSelected(true);
			}

			rmdButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selectedIndex != position) {
						Button bt = (Button)parent.getChildAt(selectedIndex).findViewById(RId("rmd_item"));
						if( bt!=null){
							bt.setSelected(false);
						}
						
						// The new button is selected and the sum applied before selectedIndex
						// moves, so the next click deselects this one.
						rmdButton.setSelected(true);
						applySelectedSum(amounts[position]);
						selectedIndex = position;
					}
				}
			});
			return gridView;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// No data gives 7003, succ true gives 9000, anything else 4006. Only 9000 opens the timer
		// page, and every other code goes to the failure handler.
		if (requestCode == 5554) {
			int statusCode = -1;
			if (data == null) {
				statusCode = 7003;
			} else {
				Bundle bundle = data.getExtras();
				boolean succ = bundle.getBoolean("succ");
				if(succ){
					statusCode = 9000;
				}else{
					statusCode = 4006;
				}
			}
			String ptOrderId = channel.payHandler.porderNum;
			String errorMsg = Result.messageOf(this, statusCode);
			Result result = new Result(statusCode, errorMsg, order.getChannelId(), ptOrderId, 0);

			// 弹计时窗
			if (statusCode == 9000) {
				SmsPayChannel.startTimerActivity(SingleCardActivity.this, this.order, ptOrderId);
			} else {
				PayFailureHandler.handle(this, result, this.order);
			}
		}
	}

}
