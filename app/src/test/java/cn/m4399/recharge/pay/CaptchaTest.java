/*
 * Follows a youbi payment that the PlatformServer answers with a captcha demand. The captcha
 * dialog must show an image, reject a wrong code with a visible error, and hide that error on
 * refresh. Once the right code is typed, it must send the order again, and it reopens if the
 * server asks once more. The server's request log is counted by name to check how many exchange
 * and captcha calls each step caused.
 */
package cn.m4399.recharge.pay;

import static cn.m4399.recharge.RechargeFlow.follow;
import static cn.m4399.recharge.RechargeFlow.server;
import static cn.m4399.recharge.RechargeFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import air.host.Background;
import cn.m4399.recharge.RechargeFlow;
import cn.m4399.recharge.activities.PayFixedSumActivity;
import cn.m4399.recharge.activities.PayResultActivity;
import cn.m4399.recharge.core.RechargeConfig;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.widgets.CaptchaDialog;

@RunWith(RobolectricTestRunner.class)
public class CaptchaTest {

    @Test
    public void anOrderTheServerFindsUnusualGoesOnOnceTheRightCaptchaIsTyped() throws Exception {
        RechargeFlow flow = new RechargeFlow(false);
        // User 42 is given a balance of 100, and the page is opened only after the config has read
        // that balance.
        server.setBalance("42", 100);
        PayFixedSumActivity page = flow.channelPage(10, "游币", PayFixedSumActivity.class, () -> RechargeConfig.getYoubiBalance() == 100);

        server.requireCaptcha();
        RechargeFlow.click(page, "goto_pay");
        Background.runUntil(() -> ShadowDialog.getLatestDialog() instanceof CaptchaDialog
                && image(ShadowDialog.getLatestDialog()).getDrawable() != null);
        CaptchaDialog dialog = (CaptchaDialog) ShadowDialog.getLatestDialog();
        View error = dialog.findViewById(FtnnRes.RId("id_message"));
        // Types whichever of 0000 and 1111 differs from the server's last captcha, so the code is
        // always wrong.
        type(dialog, server.lastCaptcha().equals("0000") ? "1111" : "0000");
        Background.runUntil(() -> error.getVisibility() == View.VISIBLE);
        // The wrong code brings no new exchange request; the single one counted is the first,
        // refused order.
        assertEquals(1, Collections.frequency(server.requests(), "exchange"));

        dialog.findViewById(FtnnRes.RId("id_refresh")).performClick();
        Background.runUntil(() -> error.getVisibility() == View.INVISIBLE);
        // Refreshing fetches a second captcha image and empties the typed code.
        assertEquals(2, Collections.frequency(server.requests(), "captcha"));
        assertEquals("", ((EditText) dialog.findViewById(FtnnRes.RId("id_edittext"))).getText().toString());

        // The order sent again after the right code is found unusual too: the dialog comes back.
        server.requireCaptcha();
        // requireCaptcha is called before the right code is typed, so the resent order is refused
        // again. A third captcha is then fetched while the dialog stays up.
        type(dialog, server.lastCaptcha());
        Background.runUntil(() -> Collections.frequency(server.requests(), "captcha") == 3 && dialog.isShowing());
        type(dialog, server.lastCaptcha());
        PayResultActivity result = follow(page, PayResultActivity.class);
        assertEquals(FtnnRes.RStringStr("pay_success_tips"), text(result, "pay_result"));
        // Three exchanges in all: the first order and the two resent after right codes.
        assertEquals(3, Collections.frequency(server.requests(), "exchange"));
        assertFalse(dialog.isShowing());
    }

    private static ImageView image(android.app.Dialog dialog) {
        return (ImageView) dialog.findViewById(FtnnRes.RId("id_code"));
    }

    /**
     * Fills the code field and presses OK, the same two steps a user takes.
     */
    private static void type(CaptchaDialog dialog, String code) {
        ((EditText) dialog.findViewById(FtnnRes.RId("id_edittext"))).setText(code);
        dialog.findViewById(FtnnRes.RId("id_ok")).performClick();
    }
}
