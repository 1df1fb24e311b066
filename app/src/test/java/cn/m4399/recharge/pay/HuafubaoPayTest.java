/*
 * Checks the SMS channel for a SIM whose operator code is set to 46000. A 10-unit order from the
 * fixed-sum page goes to the server with pay type 82, and the order comes back unpaid. The result
 * page then shows the failure tip, and the flow's finish record holds code 4006.
 */
package cn.m4399.recharge.pay;

import static cn.m4399.recharge.RechargeFlow.click;
import static cn.m4399.recharge.RechargeFlow.follow;
import static cn.m4399.recharge.RechargeFlow.server;
import static cn.m4399.recharge.RechargeFlow.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import air.host.Background;
import cn.m4399.recharge.RechargeFlow;
import cn.m4399.recharge.activities.PayFixedSumActivity;
import cn.m4399.recharge.activities.PayResultActivity;
import cn.m4399.recharge.mvcenter.Result;
import cn.m4399.recharge.utils.common.FtnnRes;

/** A China Mobile SIM: the SMS channel is 82, paid through Huafubao. */
@RunWith(RobolectricTestRunner.class)
public class HuafubaoPayTest {

    @Test
    public void huafubaosUnpaidAnswerEndsWith4006() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The operator is set before the flow and the page exist, so the order the page posts
        // already sees it; this is what leads to pay_type 82 below.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
        RechargeFlow flow = new RechargeFlow(false);
        PayFixedSumActivity page = flow.channelPage(10, "短信充值", PayFixedSumActivity.class);

        click(page, "goto_pay");

        PayResultActivity result = follow(page, PayResultActivity.class);
        assertEquals("82", server.lastParams().get("pay_type"));
        assertEquals(FtnnRes.RStringStr("pay_failed_tips"), text(result, "pay_result"));
        // The finish record is written off the main thread, so the test waits for its first entry.
        // It prints as a list of "success code message" entries.
        Background.runUntil(() -> !flow.finished.isEmpty());
        assertEquals("[false 4006 " + Result.resolveMessage(page, 4006) + "]", flow.finished.toString());
    }
}
