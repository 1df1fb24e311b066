/*
 * Tests the online-bank channel page: the bank cell clicked in BankTabActivity's grid must be the
 * pay_bank the PlatformServer receives when the order goes to PayWebActivity. The first test pays
 * through to the result page and forces a layout pass after the click. The second runs on a short
 * screen and scrolls the grid away and back, so the tapped cells are rebound rows.
 */
package cn.m4399.recharge.pay;

import static cn.m4399.recharge.RechargeFlow.click;
import static cn.m4399.recharge.RechargeFlow.follow;
import static cn.m4399.recharge.RechargeFlow.playPayPage;
import static cn.m4399.recharge.RechargeFlow.server;
import static cn.m4399.recharge.RechargeFlow.text;
import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import air.host.Background;
import cn.m4399.recharge.RechargeFlow;
import cn.m4399.recharge.activities.BankTabActivity;
import cn.m4399.recharge.activities.PayResultActivity;
import cn.m4399.recharge.activities.PayWebActivity;
import cn.m4399.recharge.utils.common.FtnnRes;

@RunWith(RobolectricTestRunner.class)
public class BankPayTest {

    @Test
    public void theChosenBankGoesWithTheOrderAndTheWebPagePays() throws Exception {
        RechargeFlow flow = new RechargeFlow(false);
        BankTabActivity page = flow.channelPage(100, "网银", BankTabActivity.class);

        GridView banks = (GridView) page.findViewById(FtnnRes.RId("rmd_gridview"));
        // The grid lists five banks. Waiting for five children means every cell is laid out before
        // one is clicked.
        assertEquals(5, banks.getAdapter().getCount());
        Background.runUntil(() -> banks.getChildCount() == 5);
        // Child 1 is the second bank, which the server later receives as CCB.
        banks.getChildAt(1).findViewById(FtnnRes.RId("rmd_item")).performClick();
        // A later layout pass binds the first cell again; the chosen bank stays.
        banks.requestLayout();
        Background.runUntil(() -> !banks.isLayoutRequested());
        click(page, "goto_pay");

        PayWebActivity web = follow(page, PayWebActivity.class);
        assertEquals("CCB", server.lastParams().get("pay_bank"));
        // The order is marked paid before the web page is played, so the result page and the
        // listener report success.
        server.setOrderState(server.lastOrder(), "paid");
        playPayPage(web);

        PayResultActivity result = follow(web, PayResultActivity.class);
        assertEquals(FtnnRes.RStringStr("pay_success_tips"), text(result, "pay_result"));
        Background.runUntil(() -> !flow.finished.isEmpty());
        assertEquals("[true 9000 " + FtnnRes.RStringStr("result_success") + "]", flow.finished.toString());
    }

    @Test
    @Config(qualifiers = "h240dp") // a small screen: the bank grid shows one row at a time
    public void aBankTappedAfterScrollingBackUpGoesWithTheOrder() throws Exception {
        RechargeFlow flow = new RechargeFlow(false);
        BankTabActivity page = flow.channelPage(100, "网银", BankTabActivity.class);
        GridView banks = (GridView) page.findViewById(FtnnRes.RId("rmd_gridview"));
        Background.runUntil(() -> banks.getChildCount() > 0);

        // With the grid scrolled so that position 3 comes first, child 1 is position 4. After
        // scrolling back to the top, child 1 is position 1. The later tap, on CCB, must be the
        // bank sent.
        banks.setSelection(4);
        Background.runUntil(() -> banks.getFirstVisiblePosition() == 3);
        banks.getChildAt(1).findViewById(FtnnRes.RId("rmd_item")).performClick();
        banks.setSelection(0);
        Background.runUntil(() -> banks.getFirstVisiblePosition() == 0);
        banks.getChildAt(1).findViewById(FtnnRes.RId("rmd_item")).performClick();
        click(page, "goto_pay");

        follow(page, PayWebActivity.class);
        assertEquals("CCB", server.lastParams().get("pay_bank"));
    }
}
