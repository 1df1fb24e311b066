/*
 * Holds the recharge session's configuration as static state: channels, bank icons, the bank list,
 * currency, the maximum allowed amount, the current order, device values and the image loader. A
 * new instance captures the context, fills the device values and sets up image loading.
 * loadPayConfig then fetches the pay config on a background AsyncTask and passes it to
 * handlePayConfig, which rebuilds channels and banks, saves the raw JSON to HistoryStore, computes
 * allowMoney, preloads bank icons and sets ready. Static getters such as getChannelById and
 * getBanks read channels and banks, so handlePayConfig must have run first.
 */
package cn.m4399.recharge.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.SparseArray;

import cn.m4399.recharge.model.PayIco;
import cn.m4399.recharge.model.PayIcoList;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.PayTypeManager;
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

/**
 * 充值配置信息
 */
public class RechargeConfig {
	/**
	 * All state here is static and shared; each new instance overwrites smsChannelId, phoneNumber
	 * and packageName and reinitialises the image loader.
	 */
	private static PayTypeManager channels; //渠道信息
	private static PayIcoList banks; //银行图标
	private static PayCurrency currency; //货币
	private static String bankList; //银行列表
	private static int smsChannelId; // the SIM's SMS pay channel
	/**
	 * The only instance field; it is used by the init methods and by the inner task.
	 */
	private Context mContext;
    private static String phoneNumber;
	private static int allowMoney; // 最大充值金额
    private static String packageName; //包名
    private static double youbiBalance; // 游币余额
    private static Order order;
    private static ImageLoader imageLoader;
    private static DisplayImageOptions displayOptions;
    /**
     * Set only in handlePayConfig, and nothing here clears it.
     */
    private static boolean ready;
	
	/**
	 * An inner class, not a static one, so the background work can use the outer mContext and
	 * handlePayConfig.
	 */
	private class PayConfigTask extends AsyncTask<Integer, Void, Integer> {

	    Handler mHandler;
	    private String gameUnion;
	    private JSONObject payConfig;
	    private boolean silent;

	    public PayConfigTask(Handler handler, boolean silence, String union) {
	        mHandler = handler;
	        silent = silence;
	        gameUnion = union;
	    }

	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	    }

	    // 向SDK服务端请求充值配置信息
	    protected Integer requestConfig(Integer ...params) {
	        // Status codes: 2 when there is no network, 3 when the response cannot be analysed or
	        // has no pay_config, and 1 after a successful parse.
	        if (NetUtils.hasNetwork(mContext)) {
	            HashMap<String, String> postParam = new HashMap<String, String>();
	            postParam.put("game_union", gameUnion);
	            payConfig = NetUtils.analyzeResponse(NetUtils.post("https://m.example/pay/sdk_pay_notify.php?ac=paycon", postParam));

	            // 解析服务端充值配置信息
	            if (payConfig == null) {
	                return 3;
	            }
	            // optJSONObject yields null when "pay_config" is missing or is not an object, and
	            // handlePayConfig turns null into 3.
	            return handlePayConfig(payConfig.optJSONObject("pay_config"));
	        } else {
	            return 2;
	        }
	    }

	    protected void deliverResult(Integer status) {
	        super.onPostExecute(status);

	        // A silent load sends no message; otherwise the status Integer goes to the caller's
	        // Handler as message 98 on the main thread.
	        if (!silent) {
	            Message msg = mHandler.obtainMessage(98);
	            msg.obj = status;
	            msg.sendToTarget();
	        }
	    }

	    @Override
	    protected void onPostExecute(Integer integer) {
	        deliverResult(integer);
	    }

	    @Override
	    protected Integer doInBackground(Integer... params) {
	        return requestConfig(params);
	    }
	}
	
	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public RechargeConfig(Context context) {
		mContext = context;
        initSmsChannelId();
        initPhoneNumber();
        initPackageName();
		initImageLoader();
	}
	
	public void loadPayConfig(Handler handler, boolean silence, String gameUnion) {
        new PayConfigTask(handler, silence, gameUnion).execute();
    }

    public boolean isReady() {
        return ready;
    }
	
	/**
	 * 初始化图片加载器
	 */
	private void initImageLoader() {
		// Loading uses LIFO order, so the newest request runs first; the disk cache keeps at most
		// 16 files named by MD5, and the memory cache holds one size per image.
		imageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.denyCacheImageMultipleSizesInMemory()
			.diskCacheFileNameGenerator(new Md5FileNameGenerator())
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.diskCacheFileCount(16)
			.writeDebugLogs()
			.build();
		
		imageLoader.init(config);

        initDisplayOptions();
	}

    private void initDisplayOptions() {
        // An empty URI and a failed download both show the same local drawable; RGB_565 uses two
        // bytes per pixel.
        displayOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(FtnnRes.RDrawable("m4399_rec_ftnnyb")) //资源找不到时显示的图片
            .showImageOnFail(FtnnRes.RDrawable("m4399_rec_ftnnyb")) //下载失败时显示的图片
            .cacheInMemory(true) //内存存储
            .cacheOnDisk(true) //磁盘存储
            .displayer(new FadeInBitmapDisplayer(300)) //加载图片时渐入动画
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    }
	
	public static ImageLoader getImageLoader() {
		return imageLoader;
	}
	
	public static DisplayImageOptions getDisplayOptions() {
		return displayOptions;
	}
	
	/**
	 * 获取可用的银行图标列表
	 */
	public static SparseArray<PayIco> getBanks() {
		return banks.getEnabledIcos();
	}

	public static void setBankAllowed(String amount, boolean supportExcess) {
		// Delegates to the bank icon list, which exists only after handlePayConfig.
		banks.updateEnabled(amount, supportExcess);
	}

	public static void setChannelAllowed(String amount, boolean supportExcess) {
		channels.updateEnabled(amount, supportExcess);
	}
	
	// 得到支付渠道
    public static PayType getChannelById(int id) {
        return channels.getPayType(id);
    }

    public static void setCurrency(PayCurrency cy) {
        currency = cy;
    }

    public static PayCurrency getCurrency() {
        return currency;
    }
    
    /**
     * 解析银行列表
     * 
     * @param payConfig
     */
    private static void parseBankList(JSONObject payConfig) {
        // The bank list is read from the "bank" field of the "710" entry; if that entry is absent,
        // bankList keeps its previous value.
        JSONObject ebank = payConfig.optJSONObject("710");
        if (ebank != null)
            bankList = ebank.optString("bank");
    }
    
    public static String getBankList() {
        return bankList;
    }
    
    public static int getAllowMoney() {
    	return allowMoney;
    }
    
    // the SIM's SMS pay channel
	private void initSmsChannelId() {
        smsChannelId = CardUtils.getSmsChannelId(mContext);
    }
    
    public static int getSmsChannelId() {
		return smsChannelId;
	}

    private void initPhoneNumber() {
        // Starts as an empty string so that a failed lookup leaves "" instead of the previous
        // value; getLine1Number itself may still return null.
        phoneNumber = "";
        try {
            TelephonyManager teleManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            phoneNumber = teleManager.getLine1Number();
        } catch (Exception e) {
            // do nothing
        }
    }
    
    public static String getPhoneNumber() {
        return phoneNumber;
    }

    private void initPackageName() {
        packageName = mContext.getPackageName();
    }

    public static void setYoubiBalance(double balance) {
        youbiBalance = balance;
    }

    public static double getYoubiBalance() {
        return youbiBalance;
    }

    public static void setOrder(Order o) {
        order = o;
    }

    public static Order getOrder() {
        return order;
    }

    private void initChannels(JSONObject payConfig) {
        channels = new PayTypeManager();
        channels.load(payConfig);
    }

    // 初始化银行列表
    private void initBanks(JSONObject payConfig) {
        banks = new PayIcoList(payConfig);
    }

    // 找到设置的最大可兑换面额
    public int findMaxAllowMoney(JSONObject config) {
        int maxMoney = 0;
        String[] sdk_allow_money;
        double money;
        Iterator<String> iterator = config.keys();
        while (iterator.hasNext()) {
            JSONObject pay_info = config.optJSONObject(iterator.next());
            // Each channel's sdk_allow_money is split on commas or hyphens, so lists and ranges
            // both count: "10,50,100-500" gives 10, 50, 100 and 500, and the max becomes 500.
            sdk_allow_money = pay_info.optString("sdk_allow_money").split(",|-");
            for (int i = sdk_allow_money.length; i > 0; --i) {
                if (sdk_allow_money[i - 1] == null || sdk_allow_money[i - 1].length() == 0)
                    continue;
                money = Double.parseDouble(sdk_allow_money[i - 1]);
                // The larger value is cast to int, so a value such as 99.5 is stored as 99; empty
                // tokens were skipped above.
                maxMoney = (int) (maxMoney > money ? maxMoney : money);
            }
        }
        return maxMoney;
    }
    
    // 预加载银行图片
    private void loadBankImages() {
    	int count = banks.getEnabledIcos().size();
    	for (int i = 0; i < count; i++) {
    		PayIco ico = banks.getEnabledIcos().valueAt(i);
    		// Each enabled icon's URL is requested with a null listener, so the images are only
    		// fetched into the memory and disk caches enabled in displayOptions.
    		imageLoader.loadImage(ico.icoUrl, displayOptions, null);
    	}
    }

    public Integer handlePayConfig(JSONObject payConfig) {
        // Gives the same status 3 as a missing response in the task.
        if (payConfig == null)
            return 3;

        // 解析渠道信息
        if (payConfig != null) {
            // Channels and banks are rebuilt before the bank list, saved config and allowMoney are
            // derived, and ready is set last, once every static field is filled.
            initChannels(payConfig);
            initBanks(payConfig);

            // save to local.
            parseBankList(payConfig);
            HistoryStore.saveRecConfig(mContext, payConfig.toString());
            allowMoney = findMaxAllowMoney(payConfig);
            loadBankImages();
            ready = true;
        }
        return 1;
    }
}
