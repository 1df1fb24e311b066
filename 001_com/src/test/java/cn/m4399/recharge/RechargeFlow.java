package cn.m4399.recharge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import air.host.Background;
import cn.m4399.recharge.model.PayIco;
import cn.m4399.recharge.mvcenter.RechargeCenter;
import cn.m4399.recharge.utils.common.FtnnRes;
import standin.PlatformServer;

/** A game that pays through RechargeCenter, as 003's PayManager sets it up, and follows the pages it opens. */
public class RechargeFlow {
    public static PlatformServer server;
    public final Activity game;
    public final RechargeCenter center;
    public final List<String> finished = new ArrayList<String>();

    public RechargeFlow(boolean supportExcess) throws Exception {
        if (server == null) {
            server = PlatformServer.start();
        }
        game = Robolectric.buildActivity(Activity.class).setup().get();
        center = new RechargeCenter(game);
        center.setGameInfo("Three Kingdoms", "1001");
        center.setGameCurrency("gold", 10);
        center.setSupportExcess(supportExcess);
        center.setOnPayFinishedListener(new RechargeCenter.OnPayFinishedListener() {
            @Override
            public void onPayFinished(boolean status, int code, String msg) {
                finished.add(status + " " + code + " " + msg);
            }
        });
    }

    /** The intent that the activity started next, once background work has run. */
    public static Intent started(Activity from) throws Exception {
        final Intent[] started = new Intent[1];
        Background.runUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Opens the page that the activity started, checking that it is the expected one. */
    public static <T extends Activity> T follow(Activity from, Class<T> page) throws Exception {
        Intent intent = started(from);
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    /** Picks the recharge centre's grid cell of the channel with this name. */
    public static void choose(Activity centre, String channelName) {
        GridView grid = (GridView) centre.findViewById(FtnnRes.RId("payment_gridview"));
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((PayIco) grid.getAdapter().getItem(i)).name.equals(channelName)) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no channel " + channelName);
    }

    public static String text(Activity page, String id) {
        return ((TextView) page.findViewById(FtnnRes.RId(id))).getText().toString();
    }

    public static void click(Activity page, String id) {
        page.findViewById(FtnnRes.RId(id)).performClick();
    }
}
