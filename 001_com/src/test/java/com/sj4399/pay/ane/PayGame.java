package com.sj4399.pay.ane;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowApplication;

import air.host.AirHost;
import air.host.LoginPage;

/**
 * A game with the YJPaymentApi extension loaded on its activity, the platform stand-in behind it;
 * when the test ends the game quits, calling destory (which also stops the floating icon's timer).
 */
class PayGame extends ExternalResource {
    Activity activity;
    AirHost host;

    @Override
    protected void before() throws Exception {
        LoginPage.server();
        activity = AirHost.gameInFront();
        host = new AirHost(activity);
        host.load("com.sj4399.pay.ane.YJPaymentApiExtension");
    }

    @Override
    protected void after() {
        host.call("destory");
    }

    /** openLogin with no remembered user, then the page signs userName in; returns the event's data. */
    JSONObject logIn(String userName) throws Exception {
        int before = host.events.size();
        host.call("openLogin");
        LoginPage.signIn(LoginPage.dialog(), userName);
        JSONObject event = host.event(before);
        assertEquals(-1, event.getInt("code"));
        return event.getJSONObject("data");
    }

    /** Whether the recharge centre's receiver for pay results is registered. */
    boolean listensForPayResults() {
        for (ShadowApplication.Wrapper receiver : shadowOf(activity.getApplication()).getRegisteredReceivers()) {
            if (receiver.intentFilter.hasAction("com.ftnn.mvcenter.PAY_OVER_ACTION")) {
                return true;
            }
        }
        return false;
    }
}
