/*
 * Shows a grid of banks for one pay channel, displays the order sum and subject, and on confirm
 * hands the order to the channel's handler. onCreate's order matters: readIntent fills the order,
 * channel, currency and bank list from the intent and RechargeConfig before initViews and
 * initBankGrid read them. The chosen bank is written straight into the order's extra3, either when
 * the selected cell binds or on a click, so the order carries that bank's id when the pay button
 * is pressed.
 */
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

import cn.m4399.recharge.core.RechargeConfig;

public class BankTabActivity extends BaseActivity {
	private int orderAmount;
	private String bankList;
	
	GridView gridView;
	BankItem[] banks;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setupWindow();
		setContentView(RLayout("m4399_rec_page_wangyin_bank"));
		readIntent();
		initViews();
		initBankGrid();
		initButtons();
	}
	
	private void readIntent() {
		// When the intent has no "dId", the fallback 9999 is looked up in RechargeConfig like any
		// other id.
		channelId = getIntent().getIntExtra("dId", 9999);
		order = getIntent().getParcelableExtra("order");
		// orderAmount comes from the order held in RechargeConfig, not the one in the intent, and
		// showSubject compares the two to find any added amount; parseInt throws if the amount is
		// not a plain integer.
		orderAmount = Integer.parseInt(RechargeConfig.getOrder().getAmount());
		payChannel = RechargeConfig.getChannelById(channelId);
		currency = RechargeConfig.getCurrency();
		bankList = RechargeConfig.getBankList();
	}
	
	protected void showSum() {
		sumText = (TextView) findViewById(RId("sum"));
		sumText.setText(order.getAmount());
		showSubject();
	}
	
	private void showSubject() {
        int amount = Integer.parseInt(order.getAmount());
        String subj = RechargeConfig.getOrder().getSubject();

        if (hasSubject()) {
            // Example: config order 10, intent order 15, rate 10 gives the subject followed by
            // "+50" and the currency name; if the amount is not larger, the subject is used
            // unchanged.
            if (amount > orderAmount)
                subject = subj + "+" + (amount - orderAmount) * currency.getRate() + currency.getName();
            else
                subject = subj;
        } else {
            // Without a subject the label is only the converted amount: 15 at rate 10 gives "150"
            // followed by the currency name.
            subject = (amount * currency.getRate()) + currency.getName();
        }

        String noti_info = String.format(RStringStr("good_subject"), subject);
        subjectText = (TextView) findViewById(RId("subject"));
        subjectText.setText(noti_info);
    }
	
	private void initViews() {
		initTitle();
		initUnit();
		showSum();		
		
		gameInfoText = (TextView) findViewById(RId("game_info"));
		gameInfoText.setText(order.getUserName());
	}
	
	private void initBankGrid() {
		// bankList holds "|"-separated entries, each "id,name"; for example "a,Bank A|b,Bank B"
		// yields two items with ids a and b.
		String[] items = bankList.split("\\|");
		banks = new BankItem[items.length];
		for (int index = 0; index < items.length; ++index) {
			String[] kv = items[index].split(",");
			banks[index] = new BankItem(kv[0], kv[1]);
		}
		
        // gridView is still null on the first call from onCreate, so the clearing step only runs
        // if the grid is built again.
        if (gridView != null)
        	gridView.removeAllViewsInLayout();
        
        gridView = (GridView) findViewById(RId("rmd_gridview"));
        gridView.setAdapter(new BankAdapter());
    }
	
	private class BankAdapter extends BaseAdapter {
		private Context mContext;
		/**
		 * Position of the highlighted bank; it starts at 0.
		 */
		public int selected;

		public BankAdapter() {
			mContext = BankTabActivity.this;
		}

		@Override
		public int getCount() {
			return banks.length;
		}

		@Override
		public Object getItem(int position) {
			return banks[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(RLayout("m4399_rec_item_rmd"), null);
			}
			
			Button rmdButton = (Button)convertView.findViewById(RId("rmd_item"));
			rmdButton.setText(banks[position].name);
			// The first bank starts selected, matching selected's default of 0, and its id is
			// written each time the selected bank's cell binds; a reused cell loses its mark.
			rmdButton.setSelected(false);
			if (position == selected) {
				rmdButton.setSelected(true);
				order.setExtra3(banks[position].id);
			}

			rmdButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicking the bank that is already selected does nothing. visibleItemButton
					// may return null, and then no button is cleared; a cell bound later gets its
					// mark reset in getView.
					if (selected != position) {
						Button btnSelected = visibleItemButton((GridView) parent, selected);
						if (btnSelected != null)
							btnSelected.setSelected(false);
						
						rmdButton.setSelected(true);
						order.setExtra3(banks[position].id);
						selected = position;
					}
				}
			});

			return convertView;
		}
	}
	
	/**
	 * Pairs the id that is sent with the order and the name shown on the grid button.
	 */
	public final class BankItem {
		public String id;
		public String name;

		public BankItem(String pid, String pname) {
			id = pid;
			name = pname;
		}
	}

	@Override
	public void onGotoPayButtonClicked(View v) {
		order.setSubject(subject); //确认支付后subject有变
		// A handler is created with this activity on each confirm, and pay then sends the order
		// carrying the bank id in extra3.
		payChannel.createHandler(this);
		payChannel.handler.pay(order);
	}
}
