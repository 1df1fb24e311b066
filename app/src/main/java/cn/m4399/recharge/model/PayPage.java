/*
 * Holds what a payment page needs for one payment id: the amount, intro and help text from the
 * server record, plus resource ids for titles, layouts, links and the telephone hint. The resource
 * ids are copied from the row of PayTypeManager.pageTable whose first column is that id.
 */
package cn.m4399.recharge.model;

import cn.m4399.recharge.utils.common.FtnnRes;

import org.json.JSONObject;

public class PayPage {
	public int title;
	public int nameRes;
	public int unitRes;
	public int selectLayoutRes;
	public int submitLayoutRes;
	public String handMoney;
	public String allowMoney;
	public String introText;
	public String helpUrl;
	public int linkRes;
	public int titleRes;
	public int introRes;
	public int telHintRes;
	public int channelRes;
	public String shutdown;
	public int finishTime;
	public String unknownErrMsg;

	public PayPage() {
	}

	public PayPage(int payId, JSONObject data) {
		this.handMoney = data.optString("sdk_hand_money");
		this.allowMoney = data.optString("sdk_allow_money");
		this.introText = data.optString("intro");
		this.helpUrl = data.optString("helpurl");
		this.channelRes = FtnnRes.RString("mt_channel");

		this.shutdown = data.optString("shutdown");
		// optInt gives 0 when sdk_finish_time is missing or not a number.
		this.finishTime = data.optInt("sdk_finish_time");
		this.unknownErrMsg = data.optString("sdk_unknow_err");

		// Copies columns 1 to 9 of the matching row; an id without a row, such as 169, leaves
		// every one of these fields at 0.
		for (int i = 0; i < PayTypeManager.pageTable.length; i++) {
			if (payId == PayTypeManager.pageTable[i][0]) {
				// Column 1 goes to title, while titleRes comes from column 6 and nameRes from
				// column 8.
				this.title = PayTypeManager.pageTable[i][1];
				this.unitRes = PayTypeManager.pageTable[i][2];
				this.selectLayoutRes = PayTypeManager.pageTable[i][3];
				this.submitLayoutRes = PayTypeManager.pageTable[i][4];
				this.linkRes = PayTypeManager.pageTable[i][5];
				this.titleRes = PayTypeManager.pageTable[i][6];
				this.introRes = PayTypeManager.pageTable[i][7];
				this.nameRes = PayTypeManager.pageTable[i][8];
				this.telHintRes = PayTypeManager.pageTable[i][9];
			}
		}
	}

	@Override
	public String toString() {
		return new StringBuilder().append("PayPage: [").append(this.title)
				.append(", ").append(this.unitRes).append(", ")
				.append(this.selectLayoutRes).append(", ")
				.append(this.submitLayoutRes).append(", ")
				.append(this.allowMoney).append(", ").append(this.handMoney)
				.append(", ").append(this.introText).append(", ")
				.append(this.helpUrl).append(", ").append(this.linkRes)
				.append(", ").append(this.titleRes).append(", ")
				.append(this.introRes).append(", ").append(this.telHintRes)
				.append(", ").append(this.finishTime).append(", ")
				.append(this.unknownErrMsg).append("]").toString();
	}
}
