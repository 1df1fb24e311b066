/*
 * Checks that a pay for a game with an unknown id ends through the listener with failure code 3003
 * and the fetch-failure message, and that no SDK page is started. The game, centre and listener
 * are set up by hand rather than through RechargeFlow, so there is no currency setting and the
 * game info names no-such-game.
 */
package cn.m4399.recharge.mvcenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import air.host.Background;
import cn.m4399.recharge.utils.common.FtnnRes;
import standin.PlatformServer;

/** In a JVM of its own (surefire forks each class anew): the pay config is still unloaded here. */
@RunWith(RobolectricTestRunner.class)
public class RechargeCenterConfigFailureTest {

    @Test
    public void aConfigThatCannotBeFetchedEndsThePayWith3003() throws Exception {
        PlatformServer.start();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        RechargeCenter center = new RechargeCenter(game);
        final List<String> finished = new ArrayList<String>();
        center.setOnPayFinishedListener(new RechargeCenter.OnPayFinishedListener() {
            @Override
            public void onPayFinished(boolean status, int code, String msg) {
                finished.add(status + " " + code + " " + msg);
            }
        });
        center.setGameInfo("Unlisted", "no-such-game");

        // No pay config has loaded in this JVM, so the config fetch happens on this call. The test
        // then waits on background work until the listener has recorded its one line.
        center.pay("token-1", "alice", "42", "1", "mark1", 10, "");

        Background.runUntil(() -> !finished.isEmpty());
        assertEquals("[false 3003 " + FtnnRes.RStringStr("faile_fetch_online_date") + "]", finished.toString());
        assertEquals(null, shadowOf(game).getNextStartedActivity());
    }
}
