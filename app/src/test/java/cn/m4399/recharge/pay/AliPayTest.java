/*
 * Covers the Alipay channel's fixed-sum page in two setups. With a package of the Alipay app's
 * name installed in Robolectric's package manager, paying goes through the AliPay class, and its
 * result code decides what follows. Without that package, a hint dialog offers the install, and
 * cancelling it sends the order to PayWebActivity. Both tests read the pay_type the PlatformServer
 * last received to tell which path sent the order. Both end on the result page and the listener's
 * recorded line.
 */
package cn.m4399.recharge.pay;

import static cn.m4399.recharge.RechargeFlow.click;
import static cn.m4399.recharge.RechargeFlow.follow;
import static cn.m4399.recharge.RechargeFlow.playPayPage;
import static cn.m4399.recharge.RechargeFlow.server;
import static cn.m4399.recharge.RechargeFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.widget.PopupWindow;

import com.alipay.android.app.sdk.AliPay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import air.host.Background;
import cn.m4399.recharge.RechargeFlow;
import cn.m4399.recharge.activities.PayFixedSumActivity;
import cn.m4399.recharge.activities.PayResultActivity;
import cn.m4399.recharge.activities.PayWebActivity;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.widgets.HintDialog;

@RunWith(RobolectricTestRunner.class)
public class AliPayTest {

    @Test
    public void withTheAlipayAppTheSignedOrderGoesToItAndItsAnswerReachesTheResultPage() throws Exception {
        PackageInfo wallet = new PackageInfo();
        wallet.packageName = "com.alipay.android.app";
        // The installed package is the only setup difference from the second test, and it is
        // registered before the flow and the pay begin.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wallet);
        RechargeFlow flow = new RechargeFlow(false);
        PayFixedSumActivity page = flow.channelPage(30, "支付宝", PayFixedSumActivity.class);

        // AliPay.answers counts the answers given so far. Waiting for one more ties the check to
        // this click rather than to an earlier one.
        int answers = AliPay.answers();
        click(page, "goto_pay"); // the stand-in answers unpaid: user cancelled (6001) stays on the page
        Background.runUntil(() -> AliPay.answers() == answers + 1);
        Background.runUntil(() -> true);
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals("77", server.lastParams().get("pay_type"));

        // With 4000 queued as the next result, the same click now leads to the result page. That
        // page shows the system-abnormal text together with the server's last order number.
        AliPay.setNextResult("4000");
        click(page, "goto_pay");
        PayResultActivity result = follow(page, PayResultActivity.class);
        assertEquals(String.format(FtnnRes.RStringStr("pay_comma"), FtnnRes.RStringStr("pay_failed_tips"),
                FtnnRes.RStringStr("result_system_abnormal")), text(result, "pay_result"));
        assertEquals("Order number: " + server.lastOrder(), text(result, "pay_eorder"));
        Background.runUntil(() -> !flow.finished.isEmpty());
        assertEquals("[false 4000 " + FtnnRes.RStringStr("result_system_abnormal") + "]", flow.finished.toString());
    }

    @Test
    public void withoutTheAppTheInstallHintIsOfferedAndAlipayPaysOnTheWebPage() throws Exception {
        RechargeFlow flow = new RechargeFlow(false);
        PayFixedSumActivity page = flow.channelPage(30, "支付宝", PayFixedSumActivity.class);

        click(page, "goto_pay");
        HintDialog hint = (HintDialog) ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        hint.findViewById(FtnnRes.RId("ist_cancel")).performClick(); // pay on the web instead

        PayWebActivity web = follow(page, PayWebActivity.class);
        // On the web path the server receives pay_type 71, where the app path sent 77.
        assertEquals("71", server.lastParams().get("pay_type"));
        // Calling onWindowFocusChanged by hand plays the window gaining focus, and each call shows
        // the install popup anew.
        web.onWindowFocusChanged(true);
        PopupWindow first = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(first.isShowing());
        web.onWindowFocusChanged(true);
        assertFalse(first.isShowing()); // a new focus replaces the install popup, none stacks
        // Clicking the popup's content brings the install hint dialog back up.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof HintDialog);

        // The order is marked paid before the page is played, so the result page shows success and
        // the listener gets code 9000.
        server.setOrderState(server.lastOrder(), "paid");
        playPayPage(web);
        PayResultActivity result = follow(web, PayResultActivity.class);
        assertEquals(FtnnRes.RStringStr("pay_success_tips"), text(result, "pay_result"));
        Background.runUntil(() -> !flow.finished.isEmpty());
        assertTrue(flow.finished.get(0).startsWith("true 9000 "));
    }
}
