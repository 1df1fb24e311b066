/*
 * Follows charge for a game the server lists with state 2. charge opens the native recharge
 * centre, which fetches the youbi balance. Choosing youbi opens the fixed-sum page, and a
 * successful pay sends charge event -4 with code 10000 and takes 30 off the balance. A second
 * charge skips the centre, and cancelling it sends -5.
 */
package com.sj4399.pay.ane;

import static cn.m4399.recharge.RechargeFlow.choose;
import static cn.m4399.recharge.RechargeFlow.click;
import static cn.m4399.recharge.RechargeFlow.follow;
import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import air.host.Background;
import air.host.LoginPage;
import cn.m4399.recharge.activities.PayFixedSumActivity;
import cn.m4399.recharge.activities.PayResultActivity;
import cn.m4399.recharge.activities.RechargeCenterActivity;
import cn.m4399.recharge.core.RechargeConfig;
import standin.PlatformServer;

/** Job 5: a game listed on the platform (state 2) is paid through the native recharge centre. */
@RunWith(RobolectricTestRunner.class)
public class ChargeThroughRechargeCentreTest {
    @Rule
    public final PayGame game = new PayGame();

    @Test
    public void aYoubiPayEndsInTheChargeEventAndBackingOutCancels() throws Exception {
        PlatformServer server = LoginPage.server();
        // Set before init, so the state holds for every call that follows.
        server.setGameState("demo-app-key", 2);
        game.host.call("init");
        String uid = game.logIn("alice").getString("uid");
        server.setBalance(uid, 100);

        game.host.call("charge", 30, 1, "mark1");
        RechargeCenterActivity centre = follow(game.activity, RechargeCenterActivity.class);
        // Waits for the centre's balance fetch before youbi is chosen, so the page sees 100.
        Background.runUntil(() -> RechargeConfig.getYoubiBalance() == 100);
        choose(centre, "游币");
        PayFixedSumActivity page = follow(centre, PayFixedSumActivity.class);
        click(page, "goto_pay");
        follow(page, PayResultActivity.class);

        JSONObject paid = game.host.event(1);
        assertEquals("charge", paid.getString("callbackType"));
        assertEquals(-4, paid.getInt("code"));
        assertEquals(10000, new JSONObject(paid.getString("data")).getInt("code"));
        // 100 minus the 30 charged.
        assertEquals(70, server.getBalance(uid));

        game.host.call("charge", 30, 1, "mark2");
        // a returning payer goes straight to youbi's page; backing out of it cancels
        click(follow(game.activity, PayFixedSumActivity.class), "sdk_cancel");
        JSONObject cancelled = game.host.event(2);
        assertEquals("charge", cancelled.getString("callbackType"));
        assertEquals(-5, cancelled.getInt("code"));
    }
}
