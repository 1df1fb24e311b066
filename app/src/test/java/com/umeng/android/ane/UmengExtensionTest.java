/*
 * Checks that UmengExtension passes each function to MobclickAgent with the host activity. init
 * resumes a session with the key and channel, staticstics records an event, and pause and resume
 * reuse init's key and channel. An init missing the channel still resumes, with an empty channel.
 */
package com.umeng.android.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import air.host.AirHost;

@RunWith(RobolectricTestRunner.class)
public class UmengExtensionTest {

    @Test
    public void eachFunctionReachesMobclickAgentOnTheHostActivity() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AirHost host = new AirHost(activity);
        host.load("com.umeng.android.ane.UmengExtension");
        // The record list may already hold entries, so only those added after this count are
        // compared.
        int before = MobclickAgent.getRecords().size();

        host.call("init", "key-1", "channel-9");
        host.call("staticstics", "shop", "sword");
        host.call("pause");
        host.call("resume");

        List<MobclickAgent.Record> records = MobclickAgent.getRecords();
        records = records.subList(before, records.size());
        assertEquals("[resume(key-1, channel-9), event(shop, sword), pause(key-1, channel-9), resume(key-1, channel-9)]",
                records.toString());
        for (MobclickAgent.Record r : records) {
            assertSame(activity, r.context);
        }
        assertTrue(MobclickAgent.isSessionActive());
    }

    @Test
    public void initWithAMissingArgumentStillResumesWithEmptyValues() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AirHost host = new AirHost(activity);
        host.load("com.umeng.android.ane.UmengExtension");
        // pause before any init ends the session, so the active check below is due to init alone.
        host.call("pause");
        assertFalse(MobclickAgent.isSessionActive());

        host.call("init", "only-key");

        List<MobclickAgent.Record> records = MobclickAgent.getRecords();
        // The missing second argument shows up as an empty channel after the comma.
        assertEquals("resume(only-key, )", records.get(records.size() - 1).toString());
        assertTrue(MobclickAgent.isSessionActive());
    }
}
