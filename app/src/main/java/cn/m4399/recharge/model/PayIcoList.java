/*
 * Builds payment icons from a JSON object keyed by payment id, merging ids with the same sdk_rank
 * into one PayIco stored under that rank. refreshEnabledIcos copies the enabled icons into a
 * second array with compact keys, and updateEnabled resets every icon's flag for an amount and
 * then rebuilds that array. getEnabledIcos returns null until one of them has run.
 */
package cn.m4399.recharge.model;

import android.util.SparseArray;

import cn.m4399.recharge.core.RechargeConfig;
import cn.m4399.recharge.utils.CardUtils;
import cn.m4399.recharge.utils.common.FtnnLog;

import java.util.Iterator;

import org.json.JSONObject;

public class PayIcoList {
	private SparseArray<PayIco> allIcos;
	private SparseArray<PayIco> enabledIcos;

	/**
	 * Each row holds an id, two names and a fourth column shared by related ids, left empty for 72
	 * and 76.
	 */
	public static final String[][] typeTable = { { "0", "youbi", "ftnnyb", "0" },
			{ "71", "zhifubao", "alipay", "77" },
			{ "72", "junka", "j_card", "" },
			{ "73", "chongzhika", "recharge_card", "73" },
			{ "74", "chongzhika", "recharge_card", "73" },
			{ "75", "chongzhika", "recharge_card", "73" },
			{ "76", "caifutong", "tenpay", "" },
			{ "77", "zhifubao", "alipay", "77" },
			{ "79", "duanxinchongzhi", "sms", "79" },
			{ "80", "duanxinchongzhi", "sms", "79" },
			{ "82", "duanxinchongzhi", "sms", "79" },
			{ "222", "yikatong", "ftnnecard", "222" },
			{ "710", "wangyin", "ebank", "710" } };

	public PayIcoList() {
		this.allIcos = new SparseArray<PayIco>();
	}

	public PayIcoList(JSONObject data) {
		this();

		@SuppressWarnings("unchecked")
		Iterator<String> keys = data.keys();
		while (keys.hasNext()) {
			String index = keys.next();
			// Keys must be decimal integers, or parseInt throws.
			int payId = Integer.parseInt(index);
			JSONObject record = data.optJSONObject(index);
			int rank = record.optInt("sdk_rank");

			// Of 79, 80 and 82, only the id equal to the SIM's SMS channel is kept.
			if (payId == 79 || payId == 80 || payId == 82) {
				// When the channel id is -1 none of the three ids match, so all of them are
				// skipped.
				int smsChannelId = RechargeConfig.getSmsChannelId();
				if (payId != smsChannelId)
					continue;
			}

			// Ids at the same rank share one icon: 73 and 74 both at rank 3 give a single PayIco
			// with payIds {73, 74}.
			if (allIcos.get(rank, null) != null) {
				allIcos.get(rank).addSdkId(payId,
						record.optString("sdk_allow_money"));
			} else {
				PayIco ico = new PayIco(payId, record);
				allIcos.put(rank, ico);
			}
		}

		this.refreshEnabledIcos();
	}

	public void refreshEnabledIcos() {
		SparseArray<PayIco> newArray = new SparseArray<PayIco>();
		PayIco ico;
		int index = 0;
		// SparseArray walks keys in ascending order, so icons come out by rank and get keys 0, 1,
		// 2 and so on; ranks 3, 5 and 9 with 5 disabled give key 0 to rank 3 and key 1 to rank 9.
		for (int i = 0; i < allIcos.size(); i++) {
			ico = allIcos.valueAt(i);
			if (ico != null && ico.enabled)
				newArray.put(index++, ico);
		}
		this.enabledIcos = newArray;
	}

	/**
	 * 根据支持的充值方式更新金额时是否支持大小额
	 */
	public void updateEnabled(String amount, boolean isSmallAmountAvailable) {
		PayIco ico;
		boolean ev;
		boolean v;
		for (int index = 0; index < allIcos.size(); index++) {
			ico = allIcos.valueAt(index);
			ev = CardUtils.matchesAllowedAmount(amount, ico.allowMoney);
			v = CardUtils.fitsAllowedRange(amount, ico.allowMoney);
			// A true first check always enables the icon; the range check counts only when small
			// amounts are allowed.
			if (ev)
				ico.setEnabled(true);
			else {
				if (isSmallAmountAvailable)
					ico.setEnabled(v);
				else
					ico.setEnabled(false);
			}
			FtnnLog.d("PayIcos", new StringBuilder().append(ico.rank)
					.append(": ").append(ico.allowMoney).append(": ")
					.append(ico.enabled).toString());
		}
		// Without this, getEnabledIcos would keep returning the set built from the old flags.
		refreshEnabledIcos();
	}

	public SparseArray<PayIco> getEnabledIcos() {
		return this.enabledIcos;
	}
}
