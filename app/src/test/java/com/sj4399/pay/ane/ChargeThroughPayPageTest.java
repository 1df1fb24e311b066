/*
 * Follows charge for a game paid on its web pay page. charge opens the pay dialog, and loading its
 * page posts the order with the amount, app key, uid, server and mark. Finishing the page and
 * closing the dialog then sends the charge event: -4 with result code 10000 and the order id when
 * the order is paid, -5 when it is not.
 */
package com.sj4399.pay.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sj4399.pay.wigdet.PayDialog;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import air.host.GamePayPage;
import air.host.LoginPage;
import standin.PlatformServer;

/** Job 6: a game not listed on the platform is paid on its web pay page, in the pay dialog. */
@RunWith(RobolectricTestRunner.class)
public class ChargeThroughPayPageTest {
    @Rule
    public final PayGame game = new PayGame();

    @Test
    public void thePagesResultEndsInTheChargeEventAndClosingUnpaidCancels() throws Exception {
        PlatformServer server = LoginPage.server();
        game.host.call("init");
        String uid = game.logIn("alice").getString("uid");

        game.host.call("charge", 30, 2, "mark1");
        PayDialog dialog = PayGame.dialog(PayDialog.class);
        String page = GamePayPage.load(dialog);
        Map<String, String> order = server.lastParams();
        assertEquals("30", order.get("money"));
        assertEquals("demo-app-key", order.get("appkey"));
        assertEquals(uid, order.get("userid"));
        assertEquals("2", order.get("server"));
        assertEquals("mark1", order.get("mark"));
        // The order is marked paid before the page finishes, so the finish reports it as paid.
        server.setOrderState(server.lastOrder(), "paid");
        GamePayPage.finish(dialog, page);
        LoginPage.close(dialog);

        JSONObject paid = game.host.event(1);
        assertEquals(-4, paid.getInt("code"));
        JSONObject result = new JSONObject(paid.getString("data"));
        assertEquals(10000, result.getInt("code"));
        // The result field carries the platform's order id.
        assertEquals(server.lastOrder(), result.getString("result"));
        assertFalse(dialog.isShowing());

        game.host.call("charge", 30, 2, "mark2");
        PayDialog unpaid = PayGame.dialog(PayDialog.class);
        GamePayPage.finish(unpaid, GamePayPage.load(unpaid)); // the page reports the order unpaid
        LoginPage.close(unpaid);
        // The second charge's event follows login and the first charge, so it sits at index 2.
        JSONObject cancelled = game.host.event(2);
        assertEquals(-5, cancelled.getInt("code"));
    }
}
