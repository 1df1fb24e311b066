/*
 * Covers paying in youbi from both amount pages. The balance of account 42 is fetched when the
 * flow opens, and the page shows it. goto_pay then either exchanges the amount on the server or,
 * if the shown balance is short, stops with a toast before any request. The tests set the server's
 * balance and its failure switch before opening the page.
 */
package cn.m4399.recharge.pay;

import static cn.m4399.recharge.RechargeFlow.click;
import static cn.m4399.recharge.RechargeFlow.follow;
import static cn.m4399.recharge.RechargeFlow.server;
import static cn.m4399.recharge.RechargeFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import air.host.Background;
import cn.m4399.recharge.RechargeFlow;
import cn.m4399.recharge.activities.PayFixedSumActivity;
import cn.m4399.recharge.activities.PayResultActivity;
import cn.m4399.recharge.activities.PayUnfixedSumActivity;
import cn.m4399.recharge.core.RechargeConfig;
import cn.m4399.recharge.utils.common.FtnnRes;

@RunWith(RobolectricTestRunner.class)
public class YoubiPayTest {

    @Test
    public void youbiCoveringTheAmountPaysAndTheResultReachesTheGame() throws Exception {
        RechargeFlow flow = new RechargeFlow(true);
        server.setBalance("42", 100);
        PayUnfixedSumActivity page = flow.channelPage(30, "游币", PayUnfixedSumActivity.class,
                () -> RechargeConfig.getYoubiBalance() == 100);
        // The unfixed-sum page prints the balance as "100.0", while the fixed-sum page in the next
        // test prints "200".
        assertEquals(String.format(FtnnRes.RStringStr("youbi_balance"), "100.0"), text(page, "balance_num"));
        click(page, "goto_pay");

        PayResultActivity result = follow(page, PayResultActivity.class);
        assertEquals(FtnnRes.RStringStr("pay_success_tips"), text(result, "pay_result"));
        // 100 minus the 30 charged: the exchange takes the amount off the server's balance.
        assertEquals(70, server.getBalance("42"));
        Background.runUntil(() -> !flow.finished.isEmpty());
        assertEquals("[true 9000 " + FtnnRes.RStringStr("result_success") + "]", flow.finished.toString());
    }

    @Test
    public void theFixedPageFetchesTheBalanceAndTheServersRefusalShowsOnTheResultPage() throws Exception {
        RechargeFlow flow = new RechargeFlow(false);
        server.setBalance("42", 200);
        // Only the next amount request fails, so the centre's balance stays at -1 and the page's
        // own fetch then gets 200.
        server.failNext("amount"); // the centre's balance fetch fails: the youbi page asks again itself
        PayFixedSumActivity page = flow.channelPage(50, "游币", PayFixedSumActivity.class, () -> RechargeConfig.getYoubiBalance() == -1);
        Background.runUntil(() -> text(page, "balance_num").equals(String.format(FtnnRes.RStringStr("youbi_balance"), "200")));

        server.setBalance("42", 20); // spent elsewhere meanwhile
        // The page still shows 200, so it lets the 50-unit order through, and the server's refusal
        // decides the result: code 7002 and its message, joined to the failure tip by the
        // pay_comma format.
        click(page, "goto_pay");

        PayResultActivity result = follow(page, PayResultActivity.class);
        assertEquals(String.format(FtnnRes.RStringStr("pay_comma"), FtnnRes.RStringStr("pay_failed_tips"), "游币余额不足"),
                text(result, "pay_result"));
        assertEquals(View.VISIBLE, result.findViewById(FtnnRes.RId("pay_eorder")).getVisibility());
        assertEquals(View.GONE, result.findViewById(FtnnRes.RId("goto_pay")).getVisibility());
        Background.runUntil(() -> !flow.finished.isEmpty());
        assertEquals("[false 7002 游币余额不足]", flow.finished.toString());
    }

    @Test
    public void aBalanceBelowTheAmountIsCaughtBeforeAnyRequest() throws Exception {
        RechargeFlow flow = new RechargeFlow(false);
        server.setBalance("42", 7);
        // 7 is below the 10-unit amount, and this is known locally because the centre's fetch
        // succeeded.
        PayFixedSumActivity page = flow.channelPage(10, "游币", PayFixedSumActivity.class, () -> RechargeConfig.getYoubiBalance() == 7);

        click(page, "goto_pay");
        // Runs pending background work once, so that a request, had one been sent, would show
        // before the checks.
        Background.runUntil(() -> true);

        assertEquals(FtnnRes.RStringStr("youbi_not_sufficient"), ShadowToast.getTextOfLatestToast());
        assertFalse(server.requests().contains("exchange"));
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
