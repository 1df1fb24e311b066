/*
 * Checks that init hands the host's activity to the payment SDK, registers the receiver for pay
 * results and sends no event to the game.
 */
package com.sj4399.pay.ane;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sj4399.pay.YjPaymentApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import air.host.Background;

@RunWith(RobolectricTestRunner.class)
public class InitTest {
    @Rule
    public final PayGame game = new PayGame();

    @Test
    public void initStartsTheSdkOnTheHostsActivity() throws Exception {
        assertNull(game.host.call("init"));
        Background.runUntil(() -> true);

        assertSame(game.activity, YjPaymentApi.getContext());
        assertTrue(game.listensForPayResults());
        // init fires no callback, which is why other tests can count login events from index 0.
        assertTrue(game.host.events.isEmpty());
    }
}
