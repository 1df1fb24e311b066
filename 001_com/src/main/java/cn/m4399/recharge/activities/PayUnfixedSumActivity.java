package cn.m4399.recharge.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.m4399.recharge.core.RechargeManager;
import cn.m4399.recharge.pay.BalanceChecker;
import cn.m4399.recharge.pay.PayRequester;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 充值的页面
 */
public class PayUnfixedSumActivity extends BaseActivity {
	String[] strSums;// 建议充值的面额
	protected int orderAmount;

	EditText editCustomSum;// 自定义面额的输入框

	// 字符监听器，和TextView绑定，监听输入框的变化
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			String sumText = editCustomSum.getText().toString();
			// 有效性检查
			if (sumText.equals("")) {
				setSum(money);
			} else {
				// 检测输入的值，判断是否要高亮显示strSum其中的选项
				if (grvRmd != null) {
					highlightOption(sumText);
				}

				// 不在充值范围内时，删除刚输入的字符
				if (!isAmountInRange(sumText, (double) 0, maxSum)) {
					int selectionIndex = editCustomSum.getSelectionStart();
					s.delete(selectionIndex - 1, selectionIndex);
					return;
				}
				setSum(sumText);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			return;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			return;
		}

	};

	Double minSum;
	Double maxSum;// 单位：元
	private String money;
	GridView grvRmd;// 充值建议的表格视图
	private String balance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupWindow();
		// 从传递的参数中获取channlId
		loadIntentData();

		super.setContentView(channel.config.layoutId);// 设置视图
		editCustomSum = (EditText) findViewById(RId("input_sum"));// 初始化成员变量view

		// 根据充值的渠道，初始化游币的单位
		initUnit();

		initGridView(); // 初始化充值建议部分视图和相应事件
		initViews(); // 初始化充值建议之外的视图
		bindButtons(); // 绑定按钮相应事件

		if (RechargeManager.getYoubiBalance() >= 0) { // 使用游戏盒子游币余额
			if (channelId == 0) { // 游币渠道
				balance = String.valueOf(RechargeManager.getYoubiBalance());
				showBalance(balance);
			}
		} else if (savedInstanceState != null && savedInstanceState.getString("youbi_balance") != null) {
			balance = savedInstanceState.getString("youbi_balance");
			showBalance(balance);
		} else { // 获取游币余额网络成功返回则会显示
			requestBalance();
		}

		if (savedInstanceState != null && savedInstanceState.getString("money") != null) {
			money = savedInstanceState.getString("money");
			order.setMoney(money);
		} else {
			money = order.getMoney();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (order.getChannelId().equals("0")) {
			outState.putString("youbi_balance", balance);
		}
		outState.putString("money", order.getMoney());
	}

	private void loadIntentData() {
		channelId = getIntent().getIntExtra("dId", 9999);
		order = getIntent().getParcelableExtra("order");
		orderAmount = Integer.parseInt(order.getMoney());
		channel = RechargeManager.getChannel(channelId);

		String[] paySum = channel.config.moneyRange.split("-");
		minSum = Double.parseDouble(paySum[0]);
		maxSum = Double.parseDouble(paySum[1]);
	}

	/**
	 * 更新金额
	 */
	private void initSumView() {
		sumView = (TextView) findViewById(RId("sum"));
		setSum(order.getMoney());
	}

	protected void updateSubject() {
		// 更新数量文字
		int amount = Integer.parseInt(order.getMoney());
		subject = order.getSubject();
		String goodName = RechargeManager.getCurrentOrder().getSubject();
		// 有商品时
		if (hasSubject()) {
			// 所选金额大于商品金额，下发差值
			if (amount > orderAmount) {
				subject = goodName + "+" + (amount - orderAmount) * currency.getRate() + currency.getName();
			} else {
				// 购买商品金额，下发商品名称
				subject = goodName;
			}
		} else {
			subject = amount * currency.getRate() + currency.getName();
		}
		subjectView = (TextView) findViewById(RId("subject"));
		String goodFormat = RStringStr("good_subject");
		String goodSubject = String.format(goodFormat, subject);
		subjectView.setText(goodSubject);
	}

	/**
	 * 初始化游戏信息
	 */
	protected void initGameInfo() {
		gameInfoView = (TextView) findViewById(RId("game_info"));
		gameInfoView.setText(order.getGameInfo());
	}

	private void initViews() {
		initTitle();
		initSumView();
		initGameInfo();
		if (order.getChannelId().equals("0")) {
			editCustomSum.setHint(RString("youbi_edittext_hint"));
		}
		editCustomSum.addTextChangedListener(watcher);
	}

	// 输入框内容改变后，检查充值表格中哪个按钮符合输入内容，高亮显示
	private void highlightOption(String input) {
		for (int i = 0; i < grvRmd.getChildCount(); i++) {
			Button item = (Button) grvRmd.getChildAt(i).findViewById(RId("rmd_item"));
			if (item == null)
				continue;

			if (input.equals(item.getText().toString().replace(unitName, "")) && !item.isSelected()) {
				item.setSelected(true);
			} else if (item.isSelected()) {
				item.setSelected(false);
			}
		}
	}

	private void initGridView() {
		// 获取推荐的充值额度
		strSums = channel.config.recommendedSums.split(",");

		if (grvRmd != null) {
			grvRmd.removeAllViewsInLayout();
		}
		grvRmd = (GridView) findViewById(RId("rmd_gridview"));
		grvRmd.setAdapter(new RmdItemAdapter()); // 推荐面额的适配器
	}

	private void requestBalance() {
		if (order.getChannelId().equals("0")) {
			HashMap<String, String> parmMap = new HashMap<String, String>();
			parmMap.put("uid", order.getUid());
			parmMap.put("token", order.getToken());
			parmMap.put("game_union", order.getGameUnion());

			String checkUrl = "http://pay.example/pay/sdk_pay_notify.php?ac=amount";
			PayRequester youbi = new PayRequester(checkUrl, parmMap, this, mHandler);
			youbi.start();
		}
	}

	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 106:
				JSONObject json = (JSONObject) msg.obj;
				if (json != null) {
					balance = json.optString("u_avallable_amount");
				} else {
					Toast.makeText(PayUnfixedSumActivity.this, RStringStr("balance_none"), Toast.LENGTH_SHORT).show();
					balance = "0";
				}
				showBalance(balance);
				break;
			}
			return false;
		}
	});

	private void showBalance(String balance) {
		if (balance.equals("0")) {
			Toast.makeText(PayUnfixedSumActivity.this, RStringStr("balance_none"), Toast.LENGTH_SHORT).show();
		}
		TextView balanceView = (TextView) findViewById(RId("balance_num"));
		if (balanceView != null) {
			String balanceFormat = RStringStr("youbi_balance");
			balance = String.format(balanceFormat, balance);
			balanceView.setText(balance);
		}
	}

	private class RmdItemAdapter extends BaseAdapter {

		private Context mContext;

		public RmdItemAdapter() {
			mContext = PayUnfixedSumActivity.this;
		}

		@Override
		public int getCount() {
			return strSums.length;
		}

		@Override
		public Object getItem(int position) {
			return strSums[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			if (convertView == null) {
				convertView = (View) LayoutInflater.from(mContext).inflate(RLayout("m4399_rec_item_rmd"), null);
			}
			final Button itemButton = (Button) convertView.findViewById(RId("rmd_item"));
			if (order.getChannelId().equals("0")) {
				itemButton.setText(strSums[position]);
			} else {
				itemButton.setText(strSums[position] + unitName);
			}
			int amount = Integer.parseInt(strSums[position]);
			if (PayUnfixedSumActivity.this.hasSubject()) {
				if (amount < orderAmount) {
					itemButton.setEnabled(false);
					itemButton.setTextColor(0xffaaaaaa);
				}
			}
			// 被选中的为高亮显示
			if (order.getMoney().equals(strSums[position])) {
				itemButton.setSelected(true);
			}
			itemButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					for (int j = parent.getChildCount(); j > 0; j--) { // reset status
						Button vi = (Button) parent.getChildAt(j - 1).findViewById(RId("rmd_item"));
						if (vi != null) {
							vi.setSelected(false);
						}
					}

					itemButton.setSelected(true);
					selectOption(position);
				}
			});
			return convertView;
		}
	};

	public void selectOption(int position) {
		editCustomSum.removeTextChangedListener(watcher);
		editCustomSum.setText("");
		editCustomSum.clearFocus();
		editCustomSum.addTextChangedListener(watcher);
		// strSums[position]是按钮的Text
		setSum(strSums[position]);
	}

	@Override
	public void onGotoPayButtonClicked(View view) {
		// 为新订单设置商品名称
		order.setSubject(subject);
		// 不同的渠道选择不同的继续支付方式
		if (channel.needsInstruction()) {
			if (channelId == 71 || channelId == 77) {
				if (isAmountInRange(order.getMoney(), minSum, maxSum)) {
					channel.attach(this);
					channel.payHandler.submit(order); // 充值提交
				}
			} else {
				showInstructionDialog(channel.channelName, channel.config.instruction);
			}
		} else {
			// 提交前检查金额是否处于限制范围内
			if (isAmountInRange(order.getMoney(), minSum, maxSum)) {
				channel.attach(this);
				if (channelId == 0) {// 当为游戏盒子时，进入之前判断是否够币
					if (BalanceChecker.isBalanceEnough(this, balance, order.getMoney())) {
						channel.payHandler.submit(order); // 充值提交
					}
				} else {
					channel.payHandler.submit(order); // 充值提交
				}
			}
		}
	}

	private void setSum(String string) {
		order.setMoney(string);
		sumView.setText(string);
		updateSubject();
	}

	/**
	 * 判断金额是否为有效的限制范围内的数值
	 * 
	 * @return 检验通过返回true
	 */
	public boolean isAmountInRange(String strAmount, double min, double max) {
		// 以0开头的金额无效
		if (strAmount.charAt(0) == '0') {
			Toast.makeText(this, RStringStr("illegal_amount"), Toast.LENGTH_SHORT).show();
			return false;
		}
		double amount = Double.parseDouble(strAmount);
		if (amount < min || amount > max) {
			String unit = RStringStr("money_out_of_range");
			String prompt = String.format(unit, channel.config.moneyRange);
			Toast.makeText(this, prompt, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
}
