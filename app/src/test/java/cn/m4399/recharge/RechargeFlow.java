package cn.m4399.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import air.host.Background;
import air.host.LoginPage;
import cn.m4399.recharge.activities.RechargeCenterActivity;
import cn.m4399.recharge.model.PayIco;
import cn.m4399.recharge.mvcenter.RechargeCenter;
import cn.m4399.recharge.utils.common.FtnnRes;
import standin.PlatformServer;

/** A game that pays through RechargeCenter, as the pay SDK's PayManager sets it up, and follows the pages it opens. */
public class RechargeFlow {
    public static PlatformServer server;
    public final Activity game;
    public final RechargeCenter center;
    public final List<String> finished = new ArrayList<String>();

    public RechargeFlow(boolean supportExcess) throws Exception {
        server = LoginPage.server();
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

    /** Pays the amount through the recharge centre and opens the page of the channel chosen there, once ready. */
    public <T extends Activity> T channelPage(long amount, String channel, Class<T> page, Callable<Boolean> ready)
            throws Exception {
        center.pay("token-1", "alice", "42", "1", "mark", amount, "");
        RechargeCenterActivity centre = follow(game, RechargeCenterActivity.class);
        Background.runUntil(ready);
        choose(centre, channel);
        return follow(centre, page);
    }

    public <T extends Activity> T channelPage(long amount, String channel, Class<T> page) throws Exception {
        return channelPage(amount, channel, page, () -> true);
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

    /**
     * Plays the pay page in the WebView's stead: loads the URL the activity asked for from the
     * stand-in and hands the page's link back to the order's state to the activity's WebViewClient.
     */
    public static void playPayPage(Activity payWeb) throws Exception {
        WebView view = (WebView) payWeb.findViewById(FtnnRes.RId("pay_webview"));
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(view).getLastLoadedUrl()).openConnection();
        String html = new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(html, link.find());
        shadowOf(view).getWebViewClient().onPageStarted(view, link.group(1), null);
    }

    public static void type(Activity page, String id, String text) {
        ((EditText) page.findViewById(FtnnRes.RId(id))).setText(text);
    }

    public static String text(Activity page, String id) {
        return ((TextView) page.findViewById(FtnnRes.RId(id))).getText().toString();
    }

    public static void click(Activity page, String id) {
        page.findViewById(FtnnRes.RId(id)).performClick();
    }
}
