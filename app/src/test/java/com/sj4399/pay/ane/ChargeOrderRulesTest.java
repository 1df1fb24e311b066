/*
 * Sends charge calls that each break one order rule: a zero amount, a blank mark, a mark with
 * characters other than letters and digits, and a mark over 35 characters. Each must show its own
 * toast, while no event is sent and no pay dialog opens.
 */
package com.sj4399.pay.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import air.host.Background;
import air.host.GamePayPage;

/** charge's order rules (a class of its own: the SDK's session is a singleton in the JVM). */
@RunWith(RobolectricTestRunner.class)
public class ChargeOrderRulesTest {
    @Rule
    public final PayGame game = new PayGame();

    @Test
    public void anOrderThatBreaksAChargeRuleGetsItsToastAndNoEvent() throws Exception {
        game.host.call("init");
        game.logIn("carol");
        int events = game.host.events.size();

        assertRefused(0, "mark1", "充值金额必须大于0");
        assertRefused(10, " ", "mark不能为空");
        String rule = "mark只能有数字与字母组成,且长度不超过35";
        assertRefused(10, "a_b", rule);
        assertRefused(10, "abcdefghij0123456789abcdefghij012345", rule); // 36 characters

        assertEquals(events, game.host.events.size());
        assertNull(GamePayPage.dialog());
    }

    private void assertRefused(int amount, String mark, String toast) throws Exception {
        // The toasts are cleared before each call, so showedToast sees only this call's toast.
        ShadowToast.reset();
        game.host.call("charge", amount, 1, mark);
        // Lets background work finish before the toast is checked.
        Background.runUntil(() -> true);
        assertTrue(mark, ShadowToast.showedToast(toast));
    }
}
