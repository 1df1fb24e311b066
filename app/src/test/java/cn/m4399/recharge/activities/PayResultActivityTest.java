/*
 * Checks what the result page shows and reports for a given Result. resultPage starts a pay
 * through the flow's RechargeCenter and follows it to the recharge centre. It then copies the
 * configured order, sets the channel as the order id, and has PayHandler open the result page from
 * the centre. Each test reads the page's texts and button visibility, then waits on background
 * work until the pay-finished listener has fired once, and compares the listener's recorded line
 * of status, code and message.
 */
package cn.m4399.recharge.activities;

import static cn.m4399.recharge.RechargeFlow.click;
import static cn.m4399.recharge.RechargeFlow.follow;
import static cn.m4399.recharge.RechargeFlow.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import air.host.Background;
import cn.m4399.recharge.RechargeFlow;
import cn.m4399.recharge.core.RechargeConfig;
import cn.m4399.recharge.mvcenter.Order;
import cn.m4399.recharge.mvcenter.Result;
import cn.m4399.recharge.pay.PayHandler;
import cn.m4399.recharge.utils.common.FtnnRes;

@RunWith(RobolectricTestRunner.class)
public class PayResultActivityTest {

    private PayResultActivity resultPage(RechargeFlow flow, Result result, String channel) throws Exception {
        flow.center.pay("token-1", "alice", "42", "1", "mark1", 100, "");
        RechargeCenterActivity centre = follow(flow.game, RechargeCenterActivity.class);
        // The order passed on is whatever getOrder().copy() returns, with the channel string set
        // as its id before the result page is started.
        Order order = RechargeConfig.getOrder().copy();
        order.setOrderId(channel);
        // The result page is started from the centre activity, so follow must read the centre's
        // next started intent, not the game's.
        PayHandler.startResultPage(centre, result, order);
        return follow(centre, PayResultActivity.class);
    }

    @Test
    public void aSubmittedOrderCountsAsPaidAndOffersTheWayBackToPaying() throws Exception {
        RechargeFlow flow = new RechargeFlow(false);
        // The Result has code 9002, channel 710 and order number P-77. The assertions below expect
        // this code to read as a submitted order, be reported as paid, and keep the go-to-pay
        // button visible.
        PayResultActivity page = resultPage(flow, new Result(9002, "", "710", "P-77", 1), "710");

        assertEquals(String.format(FtnnRes.RStringStr("pay_comma"), FtnnRes.RStringStr("result_order_submitted_tips"),
                Result.resolveMessage(page, 9002)), text(page, "pay_result"));
        assertEquals("Order number: P-77", text(page, "pay_eorder"));
        // The listener fires only after background work, so the test waits for it before checking
        // the single recorded line.
        Background.runUntil(() -> !flow.finished.isEmpty());
        assertEquals("[true 9002 " + FtnnRes.RStringStr("result_order_submitted_tips") + "]", flow.finished.toString());

        click(page, "sdk_help_link");
        // The help link opens a plain ACTION_VIEW intent on the help article URL, not one of the
        // SDK's activities.
        Intent help = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("http://my.paysite.example/help/article-pay", help.getDataString());

        assertEquals(View.VISIBLE, page.findViewById(FtnnRes.RId("goto_pay")).getVisibility());
        click(page, "goto_pay");
        assertEquals(RechargeCenterActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailureWithoutOrderNumberShowsTheCodesMessageAndIsNotPaid() throws Exception {
        RechargeFlow flow = new RechargeFlow(false);
        // An empty order number with code 4006 is the case in which both the order line and the
        // go-to-pay button are hidden.
        PayResultActivity page = resultPage(flow, new Result(4006, "", "710", "", 0), "710");

        assertEquals(String.format(FtnnRes.RStringStr("pay_comma"), FtnnRes.RStringStr("pay_failed_tips"),
                Result.resolveMessage(page, 4006)), text(page, "pay_result"));
        assertEquals(View.GONE, page.findViewById(FtnnRes.RId("pay_eorder")).getVisibility());
        assertEquals(View.GONE, page.findViewById(FtnnRes.RId("goto_pay")).getVisibility());
        Background.runUntil(() -> !flow.finished.isEmpty());
        // Unlike the submitted case, status is false and the reported message is the code's
        // resolved text, not the failure tip.
        assertEquals("[false 4006 " + Result.resolveMessage(page, 4006) + "]", flow.finished.toString());
    }
}
