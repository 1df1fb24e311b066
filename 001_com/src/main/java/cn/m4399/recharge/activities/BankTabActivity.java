package cn.m4399.recharge.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cn.m4399.recharge.core.RechargeManager;
import cn.m4399.recharge.mvcenter.Order;

public class BankTabActivity extends BaseActivity {

	private GridView bankGrid;
	
	private int baseAmount;
	
	private String bankList;
	
	BankEntry[] bankEntries;;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupWindow();
		setContentView(RLayout("m4399_rec_page_wangyin_bank"));
		readIntent();
		initViews();
		initBankGrid();
		bindButtons();
	}

	/**
	 * baseAmount comes from the current order and must be an integer string, while order is the
	 * copy in the intent.
	 */
	private void readIntent() {
		channelId = getIntent().getIntExtra("dId", 9999);
		order = getIntent().getParcelableExtra("order");
		baseAmount =Integer.parseInt( RechargeManager.getCurrentOrder().getMoney());
		channel = RechargeManager.getChannel(channelId);
		currency = RechargeManager.getCurrency();
		bankList = RechargeManager.getBankList();
	}
	
	protected void initPriceView() {
		sumView = (TextView) findViewById(RId("sum"));
		sumView.setText(order.getMoney());
		initSubjectView();
	}

	/**
	 * Only the part above baseAmount is priced. With baseAmount 10, amount 15 and a currency
	 * amount of 10, the result is subject+"+50"+name. With no subject it is 150 followed by name.
	 */
	private void initSubjectView() {
		int amount = Integer.parseInt(order.getMoney());
		String mtSubject = RechargeManager.getCurrentOrder().getSubject();
		if (hasSubject()) {
			if (amount > baseAmount) {
				subject = mtSubject + "+"
						+ (amount - baseAmount) * currency.getAmount()
						+ currency.getName();
			} else {
				subject = mtSubject;
			}
		} else {
			subject = amount * currency.getAmount() + currency.getName();
		}
		String money = String.format(RStringStr("good_subject"), subject);
		subjectView = (TextView) findViewById(RId("subject"));
		subjectView.setText(money);
	}
	
	private void initViews() {
		initTitle();
		initUnit();
		initPriceView();
		gameInfoView = (TextView) findViewById(RId("game_info"));
		gameInfoView.setText(order.getGameInfo());
	}
	
	/**
	 * bankList must look like "code,name|code,name", and each entry needs a comma. The "|" is
	 * escaped because split takes a regex.
	 */
	private void initBankGrid() {
		String[] splitBanks = bankList.split("\\|");
		bankEntries = new BankEntry[splitBanks.length];
		for(int i = 0; i < splitBanks.length; i++) {
			String[] codeName = splitBanks[i].split(",");
			bankEntries[i] = new BankEntry(codeName[0], codeName[1]);
		}
		if(bankGrid != null) {
			bankGrid.removeAllViewsInLayout();
		}
		bankGrid = (GridView) findViewById(RId("rmd_gridview"));
		bankGrid.setAdapter(new BankAdapter());
	}
	
	private class BankAdapter extends BaseAdapter {
		
		private Context mContext;
		
		public int selectedIndex;
		
		public BankAdapter() {
			mContext = BankTabActivity.this;
		}

		@Override
		public int getCount() {
			return bankEntries.length;
		}

		@Override
		public Object getItem(int position) {
			return bankEntries[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			View view;
			if (convertView == null) {
				 LayoutInflater inflater = LayoutInflater.from(mContext);
				view = inflater.inflate(RLayout("m4399_rec_item_rmd"), null);
			} else {
				view = convertView;
			}
			final Button rmdItem = (Button) view.findViewById(RId("rmd_item"));
			rmdItem.setText(bankEntries[position].name);
			// Row 0 starts selected and its code is written to the order whenever that row is
			// bound, matching selectedIndex's initial 0.
			if (position == 0) {
				rmdItem.setSelected(true);
				order.setBankCode(bankEntries[0].code);
			}
			rmdItem.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clicking the already selected bank does nothing. Otherwise the old button is
					// cleared before the new code is recorded.
					if (selectedIndex != position) {
						Button previous = (Button) parent
								.getChildAt(selectedIndex)
								.findViewById(RId("rmd_item"));
						if (previous != null) {
							previous.setSelected(false);
						}
						rmdItem.setSelected(true);
						order.setBankCode(bankEntries[position].code);
						selectedIndex = position;
					}
				}
			});
			return view;
		}
	}
	
	@Override
	public void onGotoPayButtonClicked(View view) {
		// The subject built for display is the one sent with the payment.
		order.setSubject(subject);
		channel.setActivity(this);
		channel.payer.pay(order);
	}
	
	public final class BankEntry {
		public String code;
		public String name;

		public BankEntry(String code, String name) {
			this.code = code;
			this.name = name;
		}
	}
}
