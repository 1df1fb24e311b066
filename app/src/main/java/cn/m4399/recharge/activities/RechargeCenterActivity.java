/*
 * Shows the order's amount, unit, subject and user name, then lists the channels from
 * RechargeConfig.getBanks() in a grid whose cells load their icons asynchronously through the
 * shared image loader. A click on a shut-down channel shows its instruction. A click on any other
 * channel maps its id to a payment activity, starts that activity with the configured order and
 * closes this screen. The adapter and the click listener both read the same payments SparseArray
 * through valueAt(position), so a grid position is an index in key order, not a channel id.
 */
package cn.m4399.recharge.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.recharge.core.HistoryStore;
import cn.m4399.recharge.core.RechargeConfig;
import cn.m4399.recharge.model.PayIco;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.mvcenter.Order;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import cn.m4399.recharge.utils.CardUtils;

public class RechargeCenterActivity extends BaseActivity {

	protected ImageLoader imageLoader;

	protected DisplayImageOptions imageOptions;

	GridView paymentGrid;

	SparseArray<PayIco> payments;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupWindow();

		super.setContentView(RLayout("m4399_rec_page_mvcenter"));

		// Must be read before initViews, which reads the order's amount, id, subject and user
		// name.
		order = getIntent().getParcelableExtra("order");

		initViews();
		payments = RechargeConfig.getBanks();

		paymentGrid = (GridView) findViewById(RId("payment_gridview"));
		paymentGrid.setAdapter(new PaymentAdapter());
		paymentGrid.setOnItemClickListener(new PaymentClickListener());

		initImageLoader();
		initButtons();
	}

	private void initImageLoader() {
		imageLoader = RechargeConfig.getImageLoader();
		imageOptions = RechargeConfig.getDisplayOptions();
	}

	@Override
	protected void initUnit() {
		// An id of exactly "0" selects the unit_youbi string; a null id or any other id falls back
		// to the plain unit string.
		String orderId = order.getOrderId();
		if ((orderId != null) && orderId.equals("0")) {
			unitText.setText(RString("unit_youbi"));
		} else {
			unitText.setText(RString("unit"));
		}
	}

	private void updateSubject() {
		String subject = order.getSubject();
		String titleContent;
		if ((subject == null) || (subject.length() == 0)) {
			// With no subject, the title is built from the amount, which must parse as an int or
			// parseInt throws; for example an amount of "6" with a rate of 10 gives "60" followed
			// by the currency name.
			int current = Integer.parseInt(order.getAmount());
			int coinValue = current * currency.getRate();
			String title = coinValue + currency.getName();
			titleContent = String.format(RStringStr("good_subject"), title);
		} else {
			titleContent = String.format(RStringStr("good_subject"), subject);
		}
		subjectText.setText(titleContent);
	}

	private void initViews() {
		sumText = (TextView) findViewById(RId("sum"));
		sumText.setText(order.getAmount());
		// Each TextView is looked up before the method that fills it runs, because initUnit and
		// updateSubject write straight into these fields.
		unitText = (TextView) findViewById(RId("unit"));
		initUnit();
		subjectText = (TextView) findViewById(RId("subject"));
		updateSubject();
		gameInfoText = (TextView) findViewById(RId("game_info"));
		gameInfoText.setText(order.getUserName());
	}

	private class PaymentClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes the SparseArray in key order, matching what the adapter showed at
			// that position.
			PayIco ico = payments.valueAt(position);
			int dId = ico.displayType;

			// A click pays when isShutDown() is false and shows the instruction when it is true.
			// buildPaymentIcon adds the subscript in that second case.
			if (!ico.isShutDown()) {
				// Card payments let the user pick the concrete card type first
				if (dId == 82) {
					// The displayed id 82 is swapped for the channel id returned by
					// CardUtils.getSmsChannelId; when that returns -1 no payment starts and this
					// screen stays open.
					dId = CardUtils.getSmsChannelId(RechargeCenterActivity.this);
				}
				if (dId != -1) {
					payAndFinish(dId, position);
				}
			} else {
				// Show instruction
				showInstruction(ico.name, ico.shutdown);
			}
		}

	}

	private void payAndFinish(int paymentId, int position) {
		// The screen is finished even when startPaymentIntent started nothing, because that method
		// gives no result back.
		startPaymentIntent(this, paymentId, position);
		finish();
	}

	private void startPaymentIntent(Context context, int paymentId, int index) {
		boolean isSupportExcess = HistoryStore.isSupportExcess(context);
		// The order passed on comes from RechargeConfig rather than from this activity's intent,
		// and its id is overwritten below with the chosen channel id.
		Order order = RechargeConfig.getOrder().copy();

		PayType channel = RechargeConfig.getChannelById(paymentId);
		// The icon still comes from the clicked position even when paymentId was swapped for an
		// SMS channel id, so its enabled flag and allowMoney decide the branches below.
		PayIco ico = payments.valueAt(index);

		/*
		 * True whether the payment allows the current order amount.
		 */
		boolean isAllowedCurrentMoney;
		// A missing or disabled icon counts as not allowing the amount, so it can only reach
		// branches that need isSupportExcess.
		if (ico != null && ico.enabled) {
			isAllowedCurrentMoney = CardUtils.matchesAllowedAmount(order.getAmount(),
					ico.allowMoney);
		} else {
			isAllowedCurrentMoney = false;
		}

		Intent intent = null;
		// Ids 73 to 75 leave with paymentId rewritten to 169. For example, a click on 74 with
		// excess support and an enabled icon starts MultiCardActivity with dId 169 and order id
		// "169". Unlisted ids, and grouped ids where no condition holds, leave intent null.
		switch (paymentId) {
		case 0:
		case 71:
		case 76:
		case 77:
			intent = isSupportExcess ? new Intent(context,
					PayUnfixedSumActivity.class) : new Intent(context,
					PayFixedSumActivity.class);
			break;
		case 72:
		case 222:
			if (isAllowedCurrentMoney) {
				intent = new Intent(context, CardFixedActivity.class);
			} else if (isSupportExcess && channel.enabled) {
				intent = new Intent(context, SingleCardActivity.class);
			}
			break;
		case 73:
		case 74:
		case 75:
			if (isSupportExcess && ico.enabled) {
				intent = new Intent(this, MultiCardActivity.class);
				paymentId = 169;
			} else if (isAllowedCurrentMoney) {
				intent = new Intent(this, CardFixedActivity.class);
				paymentId = 169;
			}
			break;
		case 79:
		case 80:
		case 82:
			if (isAllowedCurrentMoney) {
				intent = new Intent(context, PayFixedSumActivity.class);
			} else if (isSupportExcess && channel.enabled) {
				intent = new Intent(context, SingleCardActivity.class);
			}
			break;
		case 710:
			intent = isSupportExcess ? new Intent(context,
					PayUnfixedSumActivity.class) : new Intent(context,
					BankTabActivity.class);
			break;
		default:
			break;
		}

		if (intent != null) {
			// The channel id becomes the order id as a string; SingleCardActivity later compares
			// it with "79", "80" and "82" to pick its pay path.
			order.setOrderId(String.valueOf(paymentId));
			intent.putExtra("order", order);
			intent.putExtra("dId", paymentId);
			context.startActivity(intent);
		}
	}

	private class PaymentAdapter extends BaseAdapter {

		private Context mContext;

		public PaymentAdapter() {
			mContext = RechargeCenterActivity.this;
		}

		@Override
		public int getCount() {
			return payments.size();
		}

		@Override
		public Object getItem(int position) {
			return payments.valueAt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;

			final PayIco payIco = payments.valueAt(position);

			// A row is inflated only when the grid offers no recycled view; a recycled row is
			// rebound below.
			if (row == null) {
				row = LayoutInflater.from(mContext).inflate(
						RLayout("m4399_rec_item_payment"), null);
			}

			final ImageView iconView = (ImageView) row
					.findViewById(RId("item_image"));
			iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Loads asynchronously. The listener writes into the ImageView captured for this row.
			// The tag names the channel the row shows now, as a reused row may show another.
			iconView.setTag(payIco);
			imageLoader.loadImage(payIco.icoUrl, imageOptions,
					new SimpleImageLoadingListener() {

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadIcon) {
							if (loadIcon == null) {
								return;
							}
							// A reused row carries a newer tag, so a result from its earlier
							// binding is dropped instead of overwriting the current icon.
							if (iconView.getTag() != payIco) {
								return;
							}
							Drawable d = buildPaymentIcon(
									payIco.isShutDown(), loadIcon);
							iconView.setImageDrawable(d);
						}
					});

			TextView nameTxt = (TextView) row.findViewById(RId("item_text"));
			nameTxt.setText(payIco.name);
			return row;
		}

	}

	/**
	 * Build the payment icon from the loaded bitmap, decorating it with a
	 * subscript when it's disabled.
	 */
	private Drawable buildPaymentIcon(Boolean isDisabled, Bitmap loadIcon) {
		BitmapDrawable icon = new BitmapDrawable(getResources(), loadIcon);
		if (!isDisabled) {
			return icon;
		}
		// The subscript is the second layer, so LayerDrawable draws it above the icon.
		BitmapDrawable subscript = (BitmapDrawable) getResources().getDrawable(
				RDrawable("m4399_rec_mt_subscript"));
		Drawable[] layers = new Drawable[] { icon, subscript };
		LayerDrawable drawable = new LayerDrawable(layers);
		return drawable;
	}

	/**
	 * Not used in this activity.
	 */
	@Override
	public void onGotoPayButtonClicked(View view) {

	}

}
