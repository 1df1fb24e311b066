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

import cn.m4399.recharge.core.PayStateStore;
import cn.m4399.recharge.core.RechargeManager;
import cn.m4399.recharge.model.ChannelInfo;
import cn.m4399.recharge.model.PayChannelItem;
import cn.m4399.recharge.mvcenter.Order;
import cn.m4399.recharge.thirdparty.universalimageloader.core.DisplayImageOptions;
import cn.m4399.recharge.thirdparty.universalimageloader.core.ImageLoader;
import cn.m4399.recharge.thirdparty.universalimageloader.core.listener.SimpleImageLoadingListener;
import cn.m4399.recharge.utils.AppInfoUtils;

/**
 * 作用：充值中心
 */
public class RechargeCenterActivity extends BaseActivity {
	protected ImageLoader imageLoader;
	protected DisplayImageOptions displayOptions;
	GridView paymentGrid;
	SparseArray<PayChannelItem> payments;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupWindow();
		super.setContentView(RLayout("m4399_rec_page_mvcenter"));
		// Read before initViews(), which reads the order's sum, channel id, subject and game info.
		// A missing extra leaves order null and the first read throws.
		order = (Order) this.getIntent().getParcelableExtra("order");

		initViews();

		// The adapter and the click listener both index this array by grid position through
		// valueAt, so the grid follows the array's key order.
		payments = RechargeManager.getBankItems();

		paymentGrid = (GridView) findViewById(RId("payment_gridview"));
		paymentGrid.setAdapter(new PaymentAdapter());
		paymentGrid.setOnItemClickListener(new PaymentItemClickListener());
		
		initImageLoader();

		bindButtons();
	}

	private void initImageLoader() {
		imageLoader = RechargeManager.getImageLoader();
		displayOptions = RechargeManager.getDisplayOptions();
	}

	@Override
	protected void initUnit() {
		String pay = order.getChannelId();
		// Only channel id "0" gets the unit_youbi label. A null or any other id falls back to the
		// plain unit.
		if (pay != null && pay.equals("0")) {
			unitView.setText(RString("unit_youbi"));
		} else {
			unitView.setText(RString("unit"));
		}
	}

	private void updateSubject() {
		String subject = order.getSubject();
		String format = null;

		if (subject == null || subject.length() == 0) {
			// With no subject the goods text is derived from sum times ratio: sum "10" at ratio 10
			// gives 100 followed by the currency name. A non-numeric sum throws
			// NumberFormatException.
			int _amount = Integer.parseInt(order.getSum());
			int _product = currency.getRatio();
			int sub = (int) _amount * _product;
			format = String.format(RStringStr("good_subject"), sub + currency.getName());
		} else {
			format = String.format(RStringStr("good_subject"), subject);
		}
		subjectView.setText(format);
	}

	private void initViews() {
		sumView = (TextView) findViewById(RId("sum"));
		sumView.setText(order.getSum());

		unitView = (TextView) findViewById(RId("unit"));
		initUnit();

		subjectView = (TextView) findViewById(RId("subject"));
		updateSubject();

		gameInfoView = (TextView) findViewById(RId("game_info"));
		gameInfoView.setText(order.getGameInfo());

	}

	private class PaymentItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position is a grid index, so it goes through valueAt, not through the array's keys.
			PayChannelItem item = payments.valueAt(position);
			int cid = item.channelId;
			if (!item.isUnavailable()) {
				if (cid == 82) {
					// 82 需要重新确定实际渠道
					cid = AppInfoUtils.resolveChannelId(RechargeCenterActivity.this);
				}
				// A resolved id of -1 starts nothing and leaves this page open.
				if (cid != -1) {
					payAndFinish(cid, position);
				}
			} else {
				// 暂不可用的支付方式，仅显示说明
				showInstructionDialog(item.name, item.instruction);
			}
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
			final PayChannelItem item = payments.valueAt(position);

			final View gridView;
			if (convertView == null) {
				gridView = LayoutInflater.from(mContext).inflate(RLayout("m4399_rec_item_payment"), null);
			} else {
				gridView = convertView;
			}
			
			final ImageView itemImage = (ImageView)gridView.findViewById(RId("item_image"));
			itemImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
			
			// The icon arrives asynchronously. A null bitmap leaves the image view as it was.
			imageLoader.loadImage(item.iconUrl, displayOptions, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (loadedImage != null) {
				        Drawable drawable = createIconDrawable(item.isUnavailable(), loadedImage);
						itemImage.setImageDrawable(drawable);
					}
				}
			});
			
			TextView itemText = (TextView) gridView.findViewById(RId("item_text"));
			String name = item.name;
			itemText.setText(name);

			return gridView;
		}
	}

	/*
	 * 用于选择充值的支付方式
	 */
	private void payAndFinish(int payId, int index) {
		startPaymentIntent(this, payId, index);
		// Runs even when no page was opened, so a channel the switch does not route closes this
		// page without opening another.
		this.finish();
	}

	/**
	 * Picks the next page from the channel id, face values and excess support. An unmatched case
	 * leaves intent null and starts nothing.
	 */
	private void startPaymentIntent(Context context, int payId, int index) {
		Intent intent = null;
		
		boolean isSupportExcess = PayStateStore.isSupportExcess(context);
		
		// 生成订单
		Order order = RechargeManager.getCurrentOrder().createOrder();
		
		ChannelInfo channel = RechargeManager.getChannel(payId);
		// Looked up by grid index rather than payId, because payId may already be a resolved id
		// for channel 82.
		PayChannelItem item = (PayChannelItem)payments.valueAt(index);

		
		boolean isFixedCard = false;
		// isFixedCard stays false unless the item lists face values.
		if (item != null && item.hasFaceValues) {
			isFixedCard = AppInfoUtils.isFixedAmount(order.getSum(), item.faceValues);
		}
		
		switch (payId) {
		case 79:
		case 80:
		case 82:
			if (isFixedCard) {
				// 固定面值
				intent = new Intent(context, PayFixedSumActivity.class);
			} else if (isSupportExcess && channel.supportsAnySum) {
				// 任意面值
				intent = new Intent(context, SingleCardActivity.class);
			}
			break;
			
		case 0:
		case 71:
		case 76:
		case 77:
			if (isSupportExcess) {
				intent = new Intent(context, PayUnfixedSumActivity.class);
			} else {
				intent = new Intent(context, PayFixedSumActivity.class);
			}
			break;
		case 73:
		case 74:
		case 75:
			if (isSupportExcess && item.hasFaceValues) {
				// 任意面值
				intent = new Intent(this, MultiCardActivity.class);
				// The order's channel id and the dId extra carry 169, not the tapped id.
				payId = 169;
			} else if (isFixedCard) {
				// 固定面值
				intent = new Intent(this, CardFixedActivity.class);
				payId = 169;
			} 
			break;
		case 222:
		case 72:
			if (isFixedCard) {
				intent = new Intent(context, CardFixedActivity.class);
			} else if (isSupportExcess && channel.supportsAnySum) {
				intent = new Intent(context, SingleCardActivity.class);
			}
			break;
		case 710: // 网银入口
			if (isSupportExcess) {
				intent = new Intent(context, PayUnfixedSumActivity.class);
			} else {
				intent = new Intent(context, BankTabActivity.class);
			}
			break;
		default:
			break;
		}
		if (intent != null) {
			// The channel id is written only when a page is about to open.
			order.setChannelId(String.valueOf(payId));
			intent.putExtra("order", order);
			intent.putExtra("dId", payId);
			context.startActivity(intent);
		}
	}
	
	/**
	 * When the flag is true the subscript drawable is layered over the icon. The caller passes
	 * isUnavailable(), so unavailable channels get the overlay.
	 */
	private Drawable createIconDrawable(Boolean isSupport, Bitmap loadedImage) {
		Drawable imageDrawable = new BitmapDrawable(getResources(), loadedImage);
		if (isSupport) {
	        Drawable drawableSub = (BitmapDrawable)getResources().getDrawable(RDrawable("m4399_rec_mt_subscript"));
	        Drawable[] layers = new Drawable[]{imageDrawable,drawableSub};
	        imageDrawable = new LayerDrawable(layers);
		}
        return imageDrawable;
	}
	
	@Override
	public void onGotoPayButtonClicked(View view) {
	}

}
