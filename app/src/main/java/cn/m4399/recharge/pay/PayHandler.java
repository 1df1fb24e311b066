package cn.m4399.recharge.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.m4399.recharge.activities.PayResultActivity;
import cn.m4399.recharge.activities.PayWebActivity;
import cn.m4399.recharge.core.HistoryStore;
import cn.m4399.recharge.mvcenter.Order;
import cn.m4399.recharge.mvcenter.Result;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.widgets.ToastView;

/**
 * Base for the per-channel payment handlers. pay stores the order before anything else, because
 * startWebPay and the result callbacks read the order field.
 */
public abstract class PayHandler {
	public Context mContext;
	public Order order;
	public String orderInfo;

	public PayHandler(Context context) {
		this.mContext = context;
	}

	public abstract void pay(Order order);

	@Override
	public void finalize() {
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void showOrderError(Context context) {
		ToastView.show(context, RString("result_order_error"), 2000);
	}

	/**
	 * 关闭支付窗口并在结果页弹出框显示支付结果.
	 */
	public static void startResultPage(Context c, Result result, Order order) {
		// History is recorded before the result page opens. c is then cast to Activity and
		// finished, so passing a non-Activity context throws ClassCastException.
		savePayHistory(c, result);

		Intent intent = new Intent(c, PayResultActivity.class);
		intent.putExtra("result", result);
		intent.putExtra("order", order);
		c.startActivity(intent);
		// 关闭支付窗口.
		((Activity) c).finish();
	}

	/**
	 * 根据返回结果来进行对应操作, 保存支付方式, 更新为最后一个支付方式.
	 */
	public static void savePayHistory(Context mContext, Result result) {
		// Only codes 9000, 9001 and 9002 save the pay type and increment the use count. Any other
		// code leaves history untouched.
		if (result.getCode() == 9000 || result.getCode() == 9001
				|| result.getCode() == 9002) {
			HistoryStore.saveType(mContext, result.getOrderId());
			HistoryStore.incrementTimes(mContext);
		}
	}

	/**
	 * order must already be set by pay. mContext is finished after the web page starts, so it
	 * must be an Activity.
	 */
	public void startWebPay(String payUrl) {
		Intent webPayIntent = new Intent(mContext, PayWebActivity.class);
		webPayIntent.putExtra("pay_type", order.getOrderId());
		webPayIntent.putExtra("pay_url", payUrl);
		webPayIntent.putExtra("order", order);
		mContext.startActivity(webPayIntent);
		((Activity) mContext).finish();
	}

	public static int R(String resName, String type) {
		return FtnnRes.R(resName, type);
	}

	public static int RString(String resName) {
		return R(resName, "string");
	}

	public static String RStringStr(String resName) {
		return FtnnRes.RStringStr(resName);
	}

	public static int RLayout(String resName) {
		return R(resName, "layout");
	}

	public static int RStyle(String resName) {
		return R(resName, "style");
	}
}
