/*
 * Drives RechargeCenter.pay through the shared RechargeFlow setup, with supportExcess off, and
 * checks where each pay leads: the recharge centre with its channel grid for a first payer, the
 * stored channel's page for a returning payer, a toast for an amount over the config's limit, and
 * the right icon in a reused grid row. setUp builds a fresh flow for each test, so the listener's
 * recorded results start empty. HistoryStore writes made inside a test decide whether pay opens
 * the centre or jumps to a stored channel.
 */
package cn.m4399.recharge.mvcenter;

import static cn.m4399.recharge.RechargeFlow.follow;
import static cn.m4399.recharge.RechargeFlow.started;
import static cn.m4399.recharge.RechargeFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import air.host.Background;
import cn.m4399.recharge.RechargeFlow;
import cn.m4399.recharge.activities.BankTabActivity;
import cn.m4399.recharge.activities.PayFixedSumActivity;
import cn.m4399.recharge.activities.RechargeCenterActivity;
import cn.m4399.recharge.core.HistoryStore;
import cn.m4399.recharge.core.RechargeConfig;
import cn.m4399.recharge.model.PayIco;
import cn.m4399.recharge.utils.common.FtnnRes;

@RunWith(RobolectricTestRunner.class)
public class RechargeCenterTest {
    RechargeFlow flow;
    RechargeCenter center;

    @Before
    public void setUp() throws Exception {
        flow = new RechargeFlow(false);
        center = flow.center;
    }

    @Test
    public void firstTimePayerGetsTheRechargeCentreWithTheChannelsOpenForTheAmount() throws Exception {
        // With the currency rate of 10 set by RechargeFlow, an amount of 12 gives the subject
        // 120gold checked below.
        center.pay("token-1", "alice", "42", "1", "mark1", 12, "");

        RechargeCenterActivity page = follow(flow.game, RechargeCenterActivity.class);
        assertEquals("12", text(page, "sum"));
        assertEquals(String.format(FtnnRes.RStringStr("good_subject"), "120gold"), text(page, "subject"));
        assertEquals("alice", text(page, "game_info"));

        // Card and SMS channels take fixed face values that 12 is not; the other four stay.
        GridView grid = (GridView) page.findViewById(FtnnRes.RId("payment_gridview"));
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((PayIco) grid.getAdapter().getItem(i)).name);
        }
        assertEquals("[游币, 支付宝, 财付通, 网银]", names.toString());

        // Tenpay is in its shutdown window: a click shows why instead of opening its page.
        grid.performItemClick(null, 2, 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("财付通维护中，请选择其他充值方式",
                ((TextView) dialog.findViewById(FtnnRes.RId("instruction"))).getText().toString());
        assertNull(shadowOf(page).getNextStartedActivity());

        // Position 0 is the first channel listed. Its page is PayFixedSumActivity with dId 0, and
        // opening it finishes the centre.
        grid.performItemClick(null, 0, 0);
        Intent youbi = shadowOf(page).getNextStartedActivity();
        assertEquals(PayFixedSumActivity.class.getName(), youbi.getComponent().getClassName());
        assertEquals(0, youbi.getIntExtra("dId", -1));
        assertTrue(page.isFinishing());
    }

    @Test
    public void returningPayerGoesStraightToTheLastChannelsPage() throws Exception {
        // A saved channel 710 plus one counted pay mark the user as returning. pay then skips the
        // centre and starts BankTabActivity straight from the game.
        HistoryStore.saveType(flow.game, "710");
        HistoryStore.incrementTimes(flow.game);

        center.pay("token-1", "alice", "42", "1", "mark2", 100, "100 gold");

        Intent intent = started(flow.game);
        assertEquals(BankTabActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(710, intent.getIntExtra("dId", -1));
        // The order travels as a Parcelable extra and holds the amount as the string 100.
        assertEquals("100", ((Order) intent.getParcelableExtra("order")).getAmount());
    }

    @Test
    public void anAmountAboveTheConfigsMaximumIsRefusedWithAToast() throws Exception {
        // Waits until the config has loaded a maximum, since the limit check needs it. The amount
        // 5001 is one above the 5000 the toast names.
        Background.runUntil(() -> RechargeConfig.getAllowMoney() > 0);

        center.pay("token-1", "alice", "42", "1", "mark3", 5001, "");
        Background.runUntil(() -> true);

        assertEquals(String.format(FtnnRes.RStringStr("pay_failed_illegal_je"), 5000), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(flow.game).getNextStartedActivity());
        // A refused amount never reaches the pay-finished listener, so nothing is recorded.
        assertTrue(flow.finished.isEmpty());
    }

    @Test
    public void aReusedChannelRowShowsItsNewChannelsIcon() throws Exception {
        center.pay("token-1", "alice", "42", "1", "mark5", 12, "");
        RechargeCenterActivity page = follow(flow.game, RechargeCenterActivity.class);
        GridView grid = (GridView) page.findViewById(FtnnRes.RId("payment_gridview"));
        PayIco youbi = (PayIco) grid.getAdapter().getItem(0);
        PayIco alipay = (PayIco) grid.getAdapter().getItem(1);
        // The stand-in's config has no icons; these two have them, youbi's already in the cache.
        youbi.icoUrl = "drawable://" + FtnnRes.RDrawable("m4399_rec_ftnnyb");
        alipay.icoUrl = "drawable://" + FtnnRes.RDrawable("m4399_rec_pay_success");
        ImageLoader loader = RechargeConfig.getImageLoader();
        // The bitmap is kept so the final check can compare by identity: the row must end up
        // showing this very object.
        Bitmap youbiIcon = loader.loadImageSync(youbi.icoUrl, RechargeConfig.getDisplayOptions());

        // A row starts loading alipay's icon and is reused for youbi before that load ends.
        View row = grid.getAdapter().getView(1, null, grid);
        // Passing the row as convertView makes the adapter rebind it for position 0 while position
        // 1's icon load is still running.
        grid.getAdapter().getView(0, row, grid);
        // Two cache keys means both icons have loaded. The sleep and the last background pass let
        // any late display callback for alipay's load run before the row is checked.
        Background.runUntil(() -> loader.getMemoryCache().keys().size() == 2);
        Thread.sleep(200);
        Background.runUntil(() -> true);

        ImageView icon = (ImageView) row.findViewById(FtnnRes.RId("item_image"));
        // assertSame compares identity, so the shown bitmap must be youbi's cached one, not
        // alipay's.
        assertSame(youbiIcon, ((BitmapDrawable) icon.getDrawable()).getBitmap());
    }
}
