/*
 * Drives the SMS pay path for a SIM with operator code 46003. Setup places a 10-unit order and
 * waits for both the order and its text message. Each test then plays the radio's sent broadcast.
 * A good send leads to the timer page, which polls the server each looper second until the order
 * is paid or failed, or the timer runs out. A failed send ends at once. The tests steer each poll
 * through the server's order state, which they share with setup's flow and page fields.
 */
package cn.m4399.recharge.pay;

import static cn.m4399.recharge.RechargeFlow.click;
import static cn.m4399.recharge.RechargeFlow.follow;
import static cn.m4399.recharge.RechargeFlow.server;
import static cn.m4399.recharge.RechargeFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSmsManager;

import java.time.Duration;

import air.host.Background;
import cn.m4399.recharge.RechargeFlow;
import cn.m4399.recharge.activities.DXTimerActivity;
import cn.m4399.recharge.activities.PayFixedSumActivity;
import cn.m4399.recharge.activities.PayResultActivity;
import cn.m4399.recharge.mvcenter.Result;
import cn.m4399.recharge.utils.common.FtnnRes;

@RunWith(RobolectricTestRunner.class)
public class SmsPayTest {
    /**
     * Both fields are set anew by setup before each test; flow.finished collects each end result
     * as "success code message".
     */
    RechargeFlow flow;
    PayFixedSumActivity page;

    @Before
    public void aTelecomSimPaysBySms() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46003");
        flow = new RechargeFlow(false);
        page = flow.channelPage(10, "短信充值", PayFixedSumActivity.class);
        // The order id from before the click. The wait below compares it by reference, so it only
        // ends once a new order is stored.
        String earlier = server.lastOrder();
        click(page, "goto_pay");
        // Waits until the new order exists and SmsManager holds a message containing its id, so
        // that smsSent never reads a message left from an earlier order.
        Background.runUntil(() -> server.lastOrder() != earlier
                && shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null
                && shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText().contains(server.lastOrder()));
    }

    /** Plays the SMS radio: the sent broadcast with its result code. */
    private void smsSent(int resultCode) throws Exception {
        // The asserts that follow pin the destination and the text: "PAY", then the order id, then
        // "#10" for setup's 10-unit amount.
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("https", server.lastParams().get("scheme"));
        assertEquals("10658000", sms.getDestinationAddress());
        assertEquals("PAY" + server.lastOrder() + "#10", sms.getText());
        // Replays the sent PendingIntent's saved Intent as an ordered broadcast with this result
        // code, as the radio would. RESULT_OK leads to the timer page, and
        // RESULT_ERROR_GENERIC_FAILURE leads to a 7004 result.
        page.sendOrderedBroadcast(shadowOf(sms.getSentIntent()).getSavedIntent(), null, null, null, resultCode, null, null);
    }

    /**
     * Steps the main looper one second at a time, sleeping 30 ms between steps so that background
     * poll replies can land. It stops once the from page has started an activity, then follows
     * that activity.
     */
    private static <T extends Activity> T afterTicks(Activity from, Class<T> page) throws Exception {
        Background.runUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(30);
            return shadowOf(from).peekNextStartedActivity() != null;
        });
        return follow(from, page);
    }

    @Test
    public void anSmsOrderNotYetPaidWaitsOnTheTimerPageUntilItIsPaid() throws Exception {
        smsSent(Activity.RESULT_OK);
        DXTimerActivity timer = follow(page, DXTimerActivity.class); // the first poll, 3 s after sending: unpaid

        // The order is marked paid only after the first poll has seen it unpaid, so a later tick's
        // poll finds it paid and ends with code 9000.
        server.setOrderState(server.lastOrder(), "paid");
        PayResultActivity result = afterTicks(timer, PayResultActivity.class);

        assertEquals(FtnnRes.RStringStr("pay_success_tips"), text(result, "pay_result"));
        Background.runUntil(() -> !flow.finished.isEmpty());
        assertTrue(flow.finished.get(0).startsWith("true 9000 "));
    }

    @Test
    public void aTimerThatRunsOutEndsWithTheOrderSubmitted() throws Exception {
        smsSent(Activity.RESULT_OK);
        DXTimerActivity timer = follow(page, DXTimerActivity.class);

        // The test jumps 91 s of looper time with the order still unpaid, so the timer runs out;
        // the flow counts the result, 9002, as a success.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        PayResultActivity result = afterTicks(timer, PayResultActivity.class);

        assertEquals(FtnnRes.RStringStr("result_order_submitted_tips"), text(result, "pay_result"));
        Background.runUntil(() -> !flow.finished.isEmpty());
        assertEquals("[true 9002 " + FtnnRes.RStringStr("result_order_submitted_tips") + "]", flow.finished.toString());
    }

    @Test
    public void aFailedSmsOrderEndsWith4006() throws Exception {
        // Setting this before the broadcast makes the first poll see a failed order, so the
        // fixed-sum page goes straight to the result page.
        server.setOrderState(server.lastOrder(), "failed");
        smsSent(Activity.RESULT_OK);

        PayResultActivity result = follow(page, PayResultActivity.class);
        assertEquals(FtnnRes.RStringStr("pay_failed_tips"), text(result, "pay_result"));
        Background.runUntil(() -> !flow.finished.isEmpty());
        assertEquals("[false 4006 " + Result.resolveMessage(page, 4006) + "]", flow.finished.toString());
    }

    @Test
    public void anSmsThatCouldNotBeSentEndsWith7004WithoutPolling() throws Exception {
        int polls = server.requests().size();
        smsSent(SmsManager.RESULT_ERROR_GENERIC_FAILURE);

        follow(page, PayResultActivity.class);
        Background.runUntil(() -> !flow.finished.isEmpty());
        assertEquals("[false 7004 " + FtnnRes.RStringStr("sms_error_generic") + "]", flow.finished.toString());
        // The sleep runs longer than the 3 s delay before a first poll, so any poll sent would be
        // counted.
        Thread.sleep(3500);
        assertEquals(polls, server.requests().size());
    }

    @Test
    public void pollsQueuedBeforeThePaidReplyOpenOneResultPage() throws Exception {
        smsSent(Activity.RESULT_OK);
        DXTimerActivity timer = follow(page, DXTimerActivity.class);
        server.setOrderState(server.lastOrder(), "paid");
        int polls = server.requests().size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // three ticks queue three polls
        // Waits for all three polls to reach the server, then gives 500 ms for their replies and
        // idles the looper, so every paid reply is handled before the pages are counted.
        Background.runUntil(() -> server.requests().size() >= polls + 3);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        int pages = 0;
        // getNextStartedActivity removes each start it returns, so the loop counts every start.
        while (shadowOf(timer).getNextStartedActivity() != null) {
            pages++;
        }
        assertEquals(1, pages);
    }

    @Test
    public void aTimerPageLeftBeforeTheTimeoutOpensNoResultPage() throws Exception {
        smsSent(Activity.RESULT_OK);
        // The page is built with a controller instead of being followed, so the test can cancel it
        // and destroy it.
        ActivityController<DXTimerActivity> timer = Robolectric.buildActivity(DXTimerActivity.class,
                RechargeFlow.started(page)).setup();
        click(timer.get(), "sdk_cancel");
        timer.pause().stop().destroy();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        assertNull(shadowOf(timer.get()).getNextStartedActivity());
    }
}
