/*
 * Drives the two payment routes. payWithChannel configures the RechargeCenter with the game's
 * name, union, currency and excess setting, registers a PayFinishedAdapter and starts pay.
 * showRechargeDialog instead builds a parameter map and shows a PayDialog whose results pass
 * through ForwardingPayListener. buildResultJson produces the result strings that the adapters
 * send on completion.
 */
package com.sj4399.pay;

import android.content.Context;

import cn.m4399.recharge.mvcenter.RechargeCenter;

import com.sj4399.pay.internal.SdkUtils;
import com.sj4399.pay.model.GameInfo;
import com.sj4399.pay.model.Order;
import com.sj4399.pay.model.User;
import com.sj4399.pay.wigdet.OnYjPayResultListener;
import com.sj4399.pay.wigdet.PayDialog;

import java.util.HashMap;

import org.json.JSONObject;

public class PayManager {
    private RechargeCenter rechargeCenter;
    private PayDialog dialog;
    private Context context;

    protected PayManager(Context context) {
        this.context = context;
        // One RechargeCenter lives as long as this manager; release finalizes it.
        rechargeCenter = new RechargeCenter(context);
    }

    protected void payWithChannel(Order order, User user, GameInfo gameInfo, OnYjPayResultListener listener) {
        buildLoginParams(order, user);
        rechargeCenter.setGameInfo(gameInfo.getGameName(), gameInfo.getGameUnion());
        rechargeCenter.setGameCurrency(gameInfo.getName(), gameInfo.getRate());
        rechargeCenter.setSupportExcess(gameInfo.isSupport());
        // The finish listener is registered before pay is called, so the outcome reaches
        // PayFinishedAdapter.
        rechargeCenter.setOnPayFinishedListener(new PayFinishedAdapter(this, listener));

        rechargeCenter.pay(user.getAccessToken(), user.getUserName(), user.getUid(),
                String.valueOf(order.getServer()),
                order.getMark(), Long.valueOf(order.getAmount()), "");
    }

    protected void showRechargeDialog(Order order, User user, OnYjPayResultListener listener) {
        HashMap params = buildRechargeParams(order, user);
        // The dialog is kept in a field, so each call replaces the previous reference.
        dialog = new PayDialog(context, params,
                new ForwardingPayListener(this, listener));
        dialog.show();
    }

    protected void release() {
        if (rechargeCenter != null) {
            rechargeCenter.finalize();
        }
    }

    private HashMap buildLoginParams(Order order, User user) {
        HashMap params = new HashMap();
        params.put("token", user.getAccessToken());
        params.put("uname", user.getUserName());
        params.put("uid", user.getUid());
        params.put("", String.valueOf(order.getAmount()));

        params.put("subject", "");

        if (order.getServer() > 0) {
            params.put("server", String.valueOf(order.getServer()));
        }
        params.put("mark", order.getMark());
        return params;
    }

    private HashMap buildRechargeParams(Order order, User user) {
        HashMap params = new HashMap();
        params.put("money", String.valueOf(order.getAmount()));
        params.put("appkey", SdkUtils.getAppKey(this.context));

        // A null user still yields a userid entry, set to the empty string.
        if (user == null) {
            params.put("userid", "");
        } else {
            params.put("userid", user.getUid());
        }
        // The server entry is added only for a positive server id; zero or a negative id omits it.
        if (order.getServer() > 0) {
            params.put("server", String.valueOf(order.getServer()));
        }
        params.put("mark", order.getMark());

        return params;
    }

    /**
     * Builds the JSON by hand, with JSONObject.quote escaping the result and adding its quotes;
     * for example, code 30001 with result abc gives {"code":30001,"result":"abc"}.
     */
    protected String buildResultJson(int code, String result) {
        StringBuffer string = new StringBuffer();
        string.append("{\"code\":").append(code).append(",")
                .append("\"result\":").append(JSONObject.quote(result)).append("}");
        return string.toString();
    }
}
