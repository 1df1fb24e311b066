/*
 * Holds the payment configuration and device details in static fields shared by every instance and
 * read through static getters. The constructor fills network type, phone number, package name and
 * the image loader. requestPayConfig then fetches the config on a background task, and
 * applyPayConfig builds the channel and bank lists and saves the raw JSON through PayStateStore.
 * It also computes the largest allowed amount and preloads bank icons before marking the config
 * ready. Getters that go through bankConfig or channelConfig need a config to have been applied
 * first, since those fields stay null until then.
 */
package cn.m4399.recharge.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.SparseArray;

import cn.m4399.recharge.model.PayIcoList;
import cn.m4399.recharge.model.PayTypeManager;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.PayIco;
import cn.m4399.recharge.mvcenter.Order;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import cn.m4399.recharge.utils.CardUtils;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.NetUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class RechargeManager {
	
	private Context mContext;
	
	private static DisplayImageOptions displayOptions;
	
	private static ImageLoader imageLoader;
	
	private static PayIcoList bankConfig;
	
	private static PayTypeManager channelConfig;
	
	private static String phoneNumber;
	
	private static String packageName;
	
	private static int networkType;
	
	private static double rate;
	
	private static Order currentOrder;
	
	private static PayCurrency currency; 
	
	/**
	 * Set only at the end of applyPayConfig, after every other config field is filled.
	 */
	private static boolean configReady;
	
	private static int maxMoney;
	
	private static String bankList;
	
	public RechargeManager(Context context) {
		mContext = context;
		initNetworkType();
		initPhoneNumber();
		initPackageName();
		initImageLoader();
	}
	
	public void requestPayConfig(Handler handler, boolean silently,
			String gameUnion) {
		new PayConfigTask(handler, silently, gameUnion).execute();
	}
	
	public boolean isConfigReady() {
		return configReady;
	}
	
	/**
	 * Configures the shared loader singleton with lower thread priority, newest requests first and
	 * an MD5-named disk cache capped at 16 files. It also sets a fallback drawable for empty or
	 * failed icon URLs and a 300 ms fade-in.
	 */
	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				mContext).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCacheFileCount(16).writeDebugLogs().build();
		imageLoader.init(configuration);
		DisplayImageOptions.Builder ob = new DisplayImageOptions.Builder();
		FadeInBitmapDisplayer fade = new FadeInBitmapDisplayer(300);

		displayOptions = ob
				.showImageForEmptyUri(FtnnRes.RDrawable("m4399_rec_ftnnyb"))
				.showImageOnFail(FtnnRes.RDrawable("m4399_rec_ftnnyb"))
				.cacheInMemory(true).cacheOnDisk(true).displayer(fade)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
	
	public static ImageLoader getImageLoader() {
		return imageLoader;
	}
	
	public static DisplayImageOptions getDisplayOptions(){
		return displayOptions;
	}
	
	public static SparseArray<PayIco> getBankItems() {
		return bankConfig.getEnabledIcos();
	}
	
	public static void updateBankState(String code, boolean stateNormal) {
		bankConfig.updateEnabled(code, stateNormal);
	}
	
	public static void updateChannelState(String code, boolean stateNormal) {
		channelConfig.updateEnabled(code, stateNormal);
	}
	
	public static PayType getChannel(int code) {
		return channelConfig.getPayType(code);
	}
	
	public static void setCurrency(PayCurrency yuan) {
		currency = yuan;
	}

	public static PayCurrency getCurrency() {
		return currency;
	}
	
	/**
	 * Takes the bank string from the entry keyed 710; if that entry is absent the previous
	 * bankList is kept.
	 */
	private static void parseBankList(JSONObject channelConfig) {
		JSONObject jsonObject = channelConfig.optJSONObject("710");
		if (jsonObject != null) {
			bankList = jsonObject.optString("bank");
		}
	}
	
	public static String getBankList() {
		return bankList;
	}
	
	public static int getMaxMoney() {
		return maxMoney;
	}
	
	private void initNetworkType() {
		networkType = CardUtils.getSmsChannelId(mContext);
	}
	
	public static int getNetworkType() {
		return networkType;
	}
	
	/**
	 * Starts from the empty string so a throwing lookup, for instance without phone-state
	 * permission, leaves it empty; a null from getLine1Number is stored as null.
	 */
	private void initPhoneNumber() {
		phoneNumber = "";
		try {
			TelephonyManager telephony = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			phoneNumber = telephony.getLine1Number();
		} catch (Exception e) {
		}
	}

	public static String getPhoneNumber() {
		return phoneNumber;
	}
	
	private void initPackageName() {
		packageName = mContext.getPackageName();
	}
	
	public static void setRate(double r) {
		rate = r;
	}
	

	public static double getRate() {
		return rate;
	}
	
	public static void setCurrentOrder(Order order) {
		currentOrder = order;
	}
	
	public static Order getCurrentOrder() {
		return currentOrder;
	}
	
	private void initChannels(JSONObject config) {
		channelConfig = new PayTypeManager();
		channelConfig.load(config);
	}
	
	private void initBanks(JSONObject config) {
		bankConfig = new PayIcoList(config);
	}
	
	// largest amount found in any channel's "sdk_allow_money" list
	public int calcMaxMoney(JSONObject orgPrice) {
		// Every key of orgPrice is treated as a channel whose value must be a JSON object, and
		// each sdk_allow_money string is split on commas and hyphens, e.g. 10,50-100 gives 10, 50
		// and 100, so the result is 100. Empty pieces, as in 10,,20 or a channel without the
		// field, are skipped. The int cast drops fractions, so 99.5 yields 99, and with no keys
		// the result is 0.
		int money = 0;

		@SuppressWarnings("unchecked")
		Iterator<String> iterator = orgPrice.keys();
		while (iterator.hasNext()) {
			String code = iterator.next();
			String moneyStrings = orgPrice.optJSONObject(code).optString(
					"sdk_allow_money");
			String[] moneyV = moneyStrings.split(",|-");
			for (int i = moneyV.length; i > 0; i--) {
				if (moneyV[i - 1] == null || moneyV[i - 1].length() == 0) {
					continue;
				}
				double mdouble = Double.parseDouble(moneyV[i - 1]);
				money = (int) (money > mdouble ? money : mdouble);
			}
		}
		return money;
	}
	
	/**
	 * Fetches each enabled bank icon with no listener only so it lands in the memory and disk
	 * caches for later display.
	 */
	private void loadBankImages() {
		int bankSize = bankConfig.getEnabledIcos().size();
		for (int i = 0; i < bankSize; i++) {
			PayIco item = bankConfig.getEnabledIcos().valueAt(i);
			imageLoader.loadImage(item.icoUrl, displayOptions, null);
		}
	}
	
	private class PayConfigTask extends AsyncTask<Integer, Void, Integer> {

		Handler mHandler;
		private JSONObject response;
		private boolean silently;
		private String gameUnion;

		public PayConfigTask(Handler h, boolean silently, String gameUnion) {
			this.mHandler = h;
			this.silently = silently;
			this.gameUnion = gameUnion;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Returns 2 without network and 3 when the post yields no parsed response. Otherwise it
		 * returns the code from applyPayConfig, which is 1, or 3 when pay_config is missing.
		 */
		protected Integer fetchConfig(Integer... params) {
			Integer applyed;
			if (!NetUtils.hasNetwork(mContext)) {
				applyed = 2;
			} else {
				HashMap<String, String> body = new HashMap<String, String>();
				body.put("game_union", gameUnion);
				
				String url = "https://pay.example/pay/sdk_pay_notify.php?ac=paycon";
				response = NetUtils.analyzeResponse(NetUtils.post(url, body));
				if (response == null) {
					applyed = 3;
				} else {
					applyed = applyPayConfig(response
							.optJSONObject("pay_config"));
				}
			}
			return applyed;
		}

		/**
		 * Posts message 98 carrying the result code to the caller's handler unless the task was
		 * started silently.
		 */
		protected void notifyResult(Integer errorCode) {
			super.onPostExecute(errorCode);
			if (!silently) {
				Message msg = mHandler.obtainMessage(98);
				msg.obj = errorCode;
				msg.sendToTarget();
			}
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			return fetchConfig(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			notifyResult(result);
		}
	}

	/**
	 * Returns 3 for a null config and 1 otherwise. The steps run in this order because
	 * loadBankImages reads the bankConfig built by initBanks and the loader set up in the
	 * constructor, and configReady is raised last. When called from PayConfigTask all of this runs
	 * on the background thread.
	 */
	public Integer applyPayConfig(JSONObject pc) {
		if (pc == null) {
			return 3;
		}
		if (pc != null) {
			initChannels(pc);
			initBanks(pc);
			parseBankList(pc);
			PayStateStore.saveRecConfig(mContext, pc.toString());
			
			maxMoney = calcMaxMoney(pc);
			
			loadBankImages();
			
			configReady = true;
		}
		return 1;
	}
}
