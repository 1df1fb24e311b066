/*
 * Tests card channels reached from the recharge centre: SingleCardActivity and MultiCardActivity
 * when supportExcess is on, CardFixedActivity when it is off, each with sums from fixed face
 * values. payByCard types the serial and password and sends the order to PayWebActivity, checking
 * it went with scheme https. It sets the order's state on the PlatformServer when one is given,
 * then plays the page to reach the result page. Other tests check the face value picked for an
 * amount, taps on grid cells while the chosen one is scrolled away, and the instruction dialog
 * coming back after recreation.
 */
package cn.m4399.recharge.pay;

import static cn.m4399.recharge.RechargeFlow.choose;
import static cn.m4399.recharge.RechargeFlow.click;
import static cn.m4399.recharge.RechargeFlow.follow;
import static cn.m4399.recharge.RechargeFlow.playPayPage;
import static cn.m4399.recharge.RechargeFlow.server;
import static cn.m4399.recharge.RechargeFlow.text;
import static cn.m4399.recharge.RechargeFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import air.host.Background;
import cn.m4399.recharge.RechargeFlow;
import cn.m4399.recharge.activities.CardFixedActivity;
import cn.m4399.recharge.activities.MultiCardActivity;
import cn.m4399.recharge.activities.PayResultActivity;
import cn.m4399.recharge.activities.PayWebActivity;
import cn.m4399.recharge.activities.RechargeCenterActivity;
import cn.m4399.recharge.activities.SingleCardActivity;
import cn.m4399.recharge.core.HistoryStore;
import cn.m4399.recharge.utils.common.FtnnRes;

@RunWith(RobolectricTestRunner.class)
public class CardPayTest {

    @Test
    public void aSingleCardIsCheckedSentAndPaidOnTheWebPage() throws Exception {
        RechargeFlow flow = new RechargeFlow(true);
        SingleCardActivity page = flow.channelPage(12, "骏卡", SingleCardActivity.class);
        assertEquals("10", text(page, "sum")); // the face value nearest to 12

        // Recording the request count first shows that a pay with empty card fields sends nothing
        // to the server and only shows the card-error toast.
        int orders = server.requests().size();
        click(page, "goto_pay");
        Background.runUntil(() -> true);
        assertEquals(FtnnRes.RStringStr("card_error_tips"), ShadowToast.getTextOfLatestToast());
        assertEquals(orders, server.requests().size());

        PayResultActivity result = payByCard(page, "1234567890", "secret", "paid");
        assertEquals(FtnnRes.RStringStr("card_pay_success_tips"), text(result, "pay_result"));
        Background.runUntil(() -> !flow.finished.isEmpty());
        assertTrue(flow.finished.get(0).startsWith("true 9000 "));
    }

    @Test
    public void aDelayedPhoneCardOnTheMultiCardPageCountsAsPaid() throws Exception {
        RechargeFlow flow = new RechargeFlow(true);
        MultiCardActivity page = flow.channelPage(25, "移动充值卡", MultiCardActivity.class);

        // State delayed yields code 9001, which the listener still reports as paid, and the result
        // page shows the warm tip.
        PayResultActivity result = payByCard(page, "13800000000", "card-pass", "delayed");
        assertEquals(View.VISIBLE, result.findViewById(FtnnRes.RId("warm_tip")).getVisibility());
        Background.runUntil(() -> !flow.finished.isEmpty());
        assertTrue(flow.finished.get(0).startsWith("true 9001 "));
    }

    @Test
    public void anUnpaidFixedCardOrderShowsTheServersMessageAndTheWayBack() throws Exception {
        RechargeFlow flow = new RechargeFlow(false);
        CardFixedActivity page = flow.channelPage(10, "骏卡", CardFixedActivity.class);

        // A null state leaves the order unchanged on the server. The page then reports it unpaid
        // with the server's message, and the listener receives code 0.
        PayResultActivity result = payByCard(page, "1234567890", "secret", null);
        assertEquals(String.format(FtnnRes.RStringStr("pay_comma"), FtnnRes.RStringStr("pay_failed_tips"), "订单未支付"),
                text(result, "pay_result"));
        assertEquals(View.VISIBLE, result.findViewById(FtnnRes.RId("goto_pay")).getVisibility());
        Background.runUntil(() -> !flow.finished.isEmpty());
        assertEquals("[false 0 订单未支付]", flow.finished.toString());
    }

    @Test
    public void aStoredCardThatRefusesTheAmountIsNotTheFixedPagesChannel() throws Exception {
        RechargeFlow flow = new RechargeFlow(false);
        HistoryStore.saveType(flow.game, "74"); // Unicom cards take 20 and up
        HistoryStore.incrementTimes(flow.game);
        // History holds 74 while the mobile card channel is chosen for 10, and the order goes with
        // pay_type 73, not the stored one.
        CardFixedActivity page = flow.channelPage(10, "移动充值卡", CardFixedActivity.class);

        type(page, "serial", "1234567890");
        type(page, "passwd", "secret");
        click(page, "goto_pay");
        follow(page, PayWebActivity.class);
        assertEquals("73", server.lastParams().get("pay_type"));
    }

    @Test
    @Config(qualifiers = "h240dp") // a small screen: the sum grid shows its first row only
    public void aSumTappedWhileTheChosenOneIsOffScreenBecomesTheSum() throws Exception {
        RechargeFlow flow = new RechargeFlow(true);
        SingleCardActivity page = flow.channelPage(90, "骏卡", SingleCardActivity.class);
        assertEquals("100", text(page, "sum")); // the last of seven sums
        GridView sums = (GridView) page.findViewById(FtnnRes.RId("rmd_gridview"));
        // Waits for the first row to be laid out; the chosen sum 100 sits in a row this screen
        // height does not show.
        Background.runUntil(() -> sums.getChildCount() > 0);

        // Child 0 holds the first sum, 5. Tapping it must change the sum even though the cell of
        // the old choice is off screen.
        sums.getChildAt(0).findViewById(FtnnRes.RId("rmd_item")).performClick();
        assertEquals("5", text(page, "sum"));
    }

    @Test
    @Config(qualifiers = "h270dp") // a small screen: the amount grid shows its first row only
    public void anAmountTappedWhileTheChosenOneIsOffScreenBecomesTheSum() throws Exception {
        RechargeFlow flow = new RechargeFlow(true);
        MultiCardActivity page = flow.channelPage(450, "移动充值卡", MultiCardActivity.class);
        assertEquals("500", text(page, "sum")); // the last of seven amounts
        GridView amounts = (GridView) page.findViewById(FtnnRes.RId("czk_gridview"));
        Background.runUntil(() -> amounts.getChildCount() > 0);

        // Child 0 holds the first amount, 10, which must replace 500 as the sum.
        amounts.getChildAt(0).findViewById(FtnnRes.RId("rmd_item")).performClick();
        assertEquals("10", text(page, "sum"));
    }

    /** Types the card in, sends it, and plays the web pay page once the order is in the state given (null: unpaid). */
    private static PayResultActivity payByCard(Activity page, String serial, String password, String state) throws Exception {
        type(page, "serial", serial);
        type(page, "passwd", password);
        click(page, "goto_pay");
        PayWebActivity web = follow(page, PayWebActivity.class);
        // Every card order in these tests is expected to reach the server with scheme https.
        assertEquals("https", server.lastParams().get("scheme"));
        if (state != null) {
            server.setOrderState(server.lastOrder(), state);
        }
        playPayPage(web);
        return follow(web, PayResultActivity.class);
    }

    @Test
    public void theMultiCardInstructionComesBackAfterTheActivityIsRecreated() throws Exception {
        RechargeFlow flow = new RechargeFlow(true);
        flow.center.pay("token-1", "alice", "42", "1", "mark4", 25, "");
        RechargeCenterActivity centre = follow(flow.game, RechargeCenterActivity.class);
        choose(centre, "移动充值卡");
        // The activity is built through a controller instead of follow so it can be recreated
        // later from the same intent.
        ActivityController<MultiCardActivity> controller = Robolectric.buildActivity(MultiCardActivity.class,
                RechargeFlow.started(centre)).setup();
        click(controller.get(), "sdk_instruction");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Resetting ShadowDialog clears its record of shown dialogs, so the dialog found after
        // recreate is one the new activity showed.
        ShadowDialog.reset();
        controller.recreate();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
