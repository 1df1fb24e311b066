/*
 * load reads the app key on the caller's thread, then posts the request to a new thread through
 * TaskExecutor. Both callback methods run on that background thread, so any UI work in them must
 * be handed back to the main thread.
 */
package com.sj4399.pay.service;

import android.content.Context;

import com.sj4399.pay.callback.VerifyCallback;
import com.sj4399.pay.internal.SdkUtils;
import com.sj4399.pay.model.GameInfo;
import com.sj4399.pay.task.TaskExecutor;

import org.json.JSONObject;

import java.util.HashMap;

import cn.m4399.recharge.utils.common.NetUtils;

/**
 * Fetches this game's pay settings for its app key from the platform, off the main thread, and
 * answers the callback there: the settings as a GameInfo, or onFailed when they cannot be had.
 */
public class ChannelLoader {
    private static final String GAME_URL = "https://m.example/pay/sdk_pay_notify.php?ac=gameinfo";

    public static void load(final Context context, final VerifyCallback callback) {
        // The key is read here, before the task starts, so the background thread only uses the
        // ready string.
        final String appKey = SdkUtils.getAppKey(context);
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("app_key", appKey);
                JSONObject answer = NetUtils.analyzeResponse(NetUtils.post(GAME_URL, params));
                JSONObject game = answer == null ? null : answer.optJSONObject("game");
                // game is tested first, so when the second test runs, answer cannot be null. A
                // missing answer, a missing "game" object or any stat other than "success" all end
                // in onFailed.
                if (game == null || !"success".equals(answer.optString("stat"))) {
                    callback.onFailed();
                    return;
                }
                GameInfo info = new GameInfo();
                info.setGameUnion(game.optString("game_union"));
                info.setGameName(game.optString("game_name"));
                // Only 1 means supported; 0, any other number or a missing field gives false.
                info.setSupport(game.optInt("support") == 1);
                info.setName(game.optString("currency"));
                // A missing or non-numeric rate falls back to 1.
                info.setRate(game.optInt("rate", 1));
                // A missing state reads as 0.
                info.setState(game.optInt("state"));
                callback.onVerified(info);
            }
        });
    }
}
