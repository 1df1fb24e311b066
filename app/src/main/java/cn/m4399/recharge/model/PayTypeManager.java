/*
 * Loads payment channels from a JSON object keyed by payment id into PayType objects, each with
 * its own PayPage, stored by id. pageTable supplies the per-id resource ids that PayPage copies.
 * updateEnabled resets every channel's enabled flag for a chosen amount, based on the allowMoney
 * text on each page.
 */
package cn.m4399.recharge.model;

import android.util.SparseArray;

import cn.m4399.recharge.core.RechargeConfig;
import cn.m4399.recharge.utils.CardUtils;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.util.Iterator;

import org.json.JSONObject;

public class PayTypeManager {
	/**
	 * Keyed by payment id. load adds entries without clearing the array, so a second load replaces
	 * the ids it repeats and keeps the others.
	 */
	private SparseArray<PayType> payTypes = new SparseArray<PayType>();

	/**
	 * Columns are: id, title string, unit string, select layout, submit layout, link, title,
	 * intro, name and telephone hint; 0 marks a missing resource. The table is built once when the
	 * class initializes, so every FtnnRes lookup happens at that point.
	 */
	public static final int pageTable[][] = {
			{ 0, RString("youbi"),
					RString("unit_youbi"), RLayout("m4399_rec_page_youbi_submit"),
					RLayout("m4399_rec_page_submit"), 0, 0, 0, 0,
					RString("sdk_telphone") },
			{ 71, RString("zhifubaocz"),
					RString("unit"), RLayout("m4399_rec_page_select"),
					RLayout("m4399_rec_page_submit"), 0, 0, 0, 0,
					RString("sdk_telphone") },
			{ 72,
					RString("junkacz"),
					RString("unit"), RLayout("m4399_rec_page_single_card_select"),
					RLayout("m4399_rec_page_single_card_submit"),
					RString("link_junka"),
					RString("title_junka"),
					RString("ins_junka"), RString("junka"),
					RString("sdk_telphone") },
			{
					73,
					RString("chongzhikacz"),
					RString("unit"),
					RLayout("m4399_rec_page_multi_card_select"),
					RLayout("m4399_rec_page_card_submit"),
					RString("link_yidongka"),
					RString("title_shenzhouxing"),
					RString("ins_shenzhouxing"),
					RString("yidongka"), RString("sdk_telphone") },
			{
					74,
					RString("chongzhikacz"),
					RString("unit"),
					RLayout("m4399_rec_page_multi_card_select"),
					RLayout("m4399_rec_page_card_submit"),
					RString("link_liantongka"),
					RString("title_liantong"),
					RString("ins_liantong"),
					RString("liantongka"), RString("sdk_telphone") },
			{
					75,
					RString("chongzhikacz"),
					RString("unit"),
					RLayout("m4399_rec_page_multi_card_select"),
					RLayout("m4399_rec_page_card_submit"),
					RString("link_dianxinka"),
					RString("title_dianxin"),
					RString("ins_dianxin"), RString("dianxinka"),
					RString("sdk_telphone") },
			{ 76, RString("caifutongcz"), RString("unit"),
					RLayout("m4399_rec_page_select"),
					RLayout("m4399_rec_page_submit"), 0, 0, 0, 0,
					RString("sdk_telphone") },
			{ 77, RString("zhifubaocz"), RString("unit"),
					RLayout("m4399_rec_page_select"),
					RLayout("m4399_rec_page_submit"), 0, 0, 0, 0,
					RString("sdk_telphone") },
			{ 79, RString("duanxinchongzhi"),
					RString("unit"),
					RLayout("m4399_rec_page_duanxin"),
					RLayout("m4399_rec_page_submit"), 0, 0, 0,
					RString("duanxinchongzhi"),
					RString("sdk_telphone_dianxin") },
			{ 80, RString("duanxinchongzhi"),
					RString("unit"),
					RLayout("m4399_rec_page_duanxin"),
					RLayout("m4399_rec_page_submit"), 0, 0, 0,
					RString("duanxinchongzhi"),
					RString("sdk_telphone_liantong") },
			{ 82, RString("duanxinchongzhi"),
					RString("unit"),
					RLayout("m4399_rec_page_duanxin"),
					RLayout("m4399_rec_page_submit"), 0, 0, 0,
					RString("duanxinchongzhi"),
					RString("sdk_telphone_yidong") },
			{ 222, RString("yikatongcz"),
					RString("unit"),
					RLayout("m4399_rec_page_single_card_select"),
					RLayout("m4399_rec_page_single_card_submit"),
					RString("link_yikatong"),
					RString("title_yikatong"),
					RString("ins_yikatong"), RString("yikatong"),
					RString("sdk_telphone") },
			{ 710, RString("wangyinchongzhi"),
					RString("unit"), RLayout("m4399_rec_page_select"),
					RLayout("m4399_rec_page_wangyin_bank"), 0, 0, 0, 0,
					RString("sdk_telphone") } };

	public void load(JSONObject data) {
		@SuppressWarnings("unchecked")
		Iterator<String> iter = data.keys();

		PayType pt;
		PayPage pp;
		String index;
		int payId;
		JSONObject record;
		while (iter.hasNext()) {
			index = iter.next();
			// Keys must be decimal integers, or parseInt throws.
			payId = Integer.parseInt(index);
			record = data.optJSONObject(index);

			// Of 79, 80 and 82, only the id equal to the SIM's SMS channel is loaded.
			if (payId == 79 || payId == 80 || payId == 82) {
				// When the channel id is -1 none of the three ids match, so no SMS channel is
				// loaded.
				int smsChannelId = RechargeConfig.getSmsChannelId();
				if (payId != smsChannelId)
					continue;
			}

			// Both objects come from the same record, and the allowed amounts used by
			// updateEnabled live on the page.
			pp = new PayPage(payId, record);
			pt = new PayType(index, pp, record);
			// put replaces any channel already stored under this id.
			payTypes.put(payId, pt);
		}
	}

	public PayType getPayType(int typeId) {
		// Returns null for an id that was never loaded or was filtered out, such as an SMS id that
		// does not match the channel.
		return payTypes.get(typeId);
	}

	/**
	 * 根据支持的充值方式更新金额时是否支持大小额
	 */
	public void updateEnabled(String amount, boolean supportSmall) {
		PayType ico;
		for (int index = 0; index < payTypes.size(); index++) {
			ico = payTypes.valueAt(index);
			if (ico == null)
				continue;
			// An exact match enables the channel whatever the value of supportSmall.
			boolean equalAmount = CardUtils.matchesAllowedAmount(amount, ico.page.allowMoney);
			if (equalAmount)
				ico.setEnabled(true);
			else {
				if (supportSmall) {
					// Only the last comma-separated entry is used; split drops trailing empty
					// strings, so "10,50," still yields "50".
					String minAmount[] = ico.page.allowMoney.split(",");
					// An empty allowMoney splits into one empty string, so the channel is disabled
					// here before parseDouble can fail on it.
					if (minAmount[minAmount.length - 1].length() == 0) {
						ico.setEnabled(false);
						continue;
					}
					double min = Double
							.parseDouble(minAmount[minAmount.length - 1]);
					double amountf = Double.parseDouble(amount);

					// Enabled when the last entry is at least the amount: "10,50,100" with amount
					// "30" gives 100 >= 30 and enables it, while amount "200" disables it. A
					// non-numeric entry or amount makes parseDouble throw.
					if (min >= amountf)
						ico.setEnabled(true);
					else
						ico.setEnabled(false);
				} else
					ico.setEnabled(false);
			}
		}
	}

	/**
	 * These helpers are static because pageTable is filled during class initialization, before any
	 * instance exists.
	 */
	private static int RString(String resName) {
		return FtnnRes.RString(resName);
	}

	private static int RLayout(String resName) {
		return FtnnRes.RLayout(resName);
	}
}
