/*
 * Holds one payment icon built from a server JSON record: name, rank, allowed amounts, icon data
 * and the set of payment ids it stands for. The constructor starts it from one id, and addSdkId
 * folds in further ids of the same rank, appending their amounts and remapping displayType each
 * time. isShutDown combines the channel config's answer for every id in payIds.
 */
package cn.m4399.recharge.model;

import cn.m4399.recharge.core.RechargeConfig;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class PayIco {
	public String name;
	public int rank;
	/**
	 * Never empty after the id-and-record constructor, which adds the first id; stays null with
	 * the no-argument one.
	 */
	public Set<Integer> payIds;
	public int displayType;
	public boolean enabled;
	public String handMoney;
	public String allowMoney;
	public String icoUrl;
	public String icoName;
	public int iconResId;
	public String startTime;
	public String endTime;
	public String shutdown;

	public PayIco() {
	}

	public PayIco(int payId, JSONObject data) {
		this.name = data.optString("sdk_name");
		this.rank = data.optInt("sdk_rank");
		this.payIds = new HashSet<Integer>();
		this.payIds.add(payId);
		// Only a starting value; mapDisplayType at the end of the constructor overwrites it for
		// this id.
		this.displayType = 9999;
		this.enabled = true;

		// Ids 79, 80 and 82 start disabled when the SIM has no SMS channel (-1).
		if ((payId == 79 || payId == 80 || payId == 82)
				&& RechargeConfig.getSmsChannelId() == -1)
			this.enabled = false;

		this.icoUrl = data.optString("ico_url");
		// With no slash, lastIndexOf gives -1 and the whole string is kept; "a/b/c.png" gives
		// "c.png", and a missing ico_url gives an empty name.
		int lastSlash = icoUrl.lastIndexOf('/');
		this.icoName = icoUrl.substring(lastSlash + 1);
		this.iconResId = FtnnRes.RDrawable("m4399_rec_ftnnyb");
		this.handMoney = data.optString("sdk_hand_money");
		this.allowMoney = data.optString("sdk_allow_money");
		this.shutdown = data.optString("shutdown");
		this.startTime = data.optString("starttime");
		this.endTime = data.optString("endtime");

		mapDisplayType(payId);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void addSdkId(int newPayId, String newAllowMoney) {
		// Amounts build up as a comma list, e.g. "10,20" plus "50" gives "10,20,50"; enabled is
		// left unchanged.
		this.allowMoney += "," + newAllowMoney;
		this.payIds.add(newPayId);
		// displayType follows the latest id added, so adding 72 to an icon built from 73 turns 73
		// into 72.
		mapDisplayType(newPayId);
	}

	public boolean isShutDown() {
		// Starts true and is ANDed once per id, so the result is true only when every id's channel
		// reports isShutDown.
		boolean shutDown = true;
		Iterator<Integer> it = payIds.iterator();
		while (it.hasNext()) {
			PayType type = RechargeConfig.getChannelById(it.next());
			shutDown = shutDown && type.isShutDown();
		}
		return shutDown;
	}

	/**
	 * Related ids share a display value: 79, 80 and 82 give 82; 73 to 75 give 73; 71 and 77 give
	 * 77; 72, 76, 0, 222 and 710 keep their own id; anything else gives 9999.
	 */
	private void mapDisplayType(int payId) {
		switch (payId) {
		case 80:
		case 79:
		case 82:
			this.displayType = 82;
			break;
		case 73:
		case 74:
		case 75:
			this.displayType = 73;
			break;
		case 77:
		case 71:
			this.displayType = 77;
			break;
		case 72:
		case 76:
		case 0:
		case 222:
		case 710:
			this.displayType = payId;
			break;
		default:
			this.displayType = 9999;
			break;
		}
	}

	@Override
	public String toString() {
		return new StringBuilder().append("PayIco: [").append(this.name)
				.append(", ").append(this.rank).append(", ")
				.append(this.payIds.toString()).append(", ")
				.append(this.displayType).append(", ").append(this.enabled)
				.append(", ").append(this.handMoney).append(", ")
				.append(this.allowMoney).append(", ").append(this.icoName)
				.append(", ").append(this.icoUrl).append(", ")
				.append(this.startTime).append(", ").append(this.endTime)
				.append(", ").append(this.shutdown).append("]").toString();
	}
}
