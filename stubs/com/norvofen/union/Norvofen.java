/*
 * Stand-in for the Norvofen union SDK core, a sign-in and billing service that is not rebuilt. It
 * keeps the listener init hands it and answers each call through it, on the main thread, as JSON
 * {code, info, data}: init 100 (101 without a context), login 110 with data.content {token, uid},
 * logout 120, switch account as logout then login, quit 133, and pay 141: as a billing stand-in
 * it never charges, so every order ends unpaid. Like the SDK's own core, init starts the init
 * log. Role info, lifecycle calls and the toolbar are only logged.
 */
package com.norvofen.union;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.norvofen.union.biz.InitLogBiz;
import com.norvofen.union.extend.util.UTDid;
import com.norvofen.union.util.PropertyUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;

public class Norvofen {
    private static final String TAG = "Norvofen";
    private static Norvofen instance = null;

    private NorvofenListener listener;

    public static Norvofen getInstance() {
        if (instance == null) {
            instance = new Norvofen();
        }
        return instance;
    }

    protected Norvofen() {
    }

    /**
     * Answers code on the main thread, as the SDK's callbacks come.
     */
    protected void answer(final int code, final String info, final JSONObject data) {
        final NorvofenListener target = listener;
        if (target == null) {
            Log.w(TAG, "no listener for " + code);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject result = new JSONObject().put("code", code).put("info", info);
                    if (data != null) {
                        result.put("data", data);
                    }
                    target.onCallBack(result.toString());
                } catch (JSONException e) {
                    Log.w(TAG, e);
                }
            }
        });
    }

    /**
     * The two options NetSDK passes are kept by the SDK's own core; this stand-in has no use for them.
     */
    public void init(Activity context, NorvofenListener listener, boolean option1, boolean option2) {
        this.listener = listener;
        if (context == null) {
            answer(101, "init failed: no context", null);
            return;
        }
        InitLogBiz.getInstance(context.getApplicationContext()).addInitLog("init");
        answer(100, "init success", null);
    }

    public void login() {
        try {
            String uid = UTDid.getUuid().substring(0, 8);
            JSONObject content = new JSONObject()
                    .put("token", UUID.randomUUID().toString().replace("-", ""))
                    .put("uid", uid);
            answer(110, "login success", new JSONObject().put("content", content));
        } catch (JSONException e) {
            Log.w(TAG, e);
        }
    }

    public void logout() {
        answer(120, "logout success", null);
    }

    public void switchAccount() {
        logout();
        login();
    }

    public void quit() {
        answer(133, "quit: the game shows its own exit dialog", null);
    }

    public void pay(Map<String, String> payInfo) {
        Log.i(TAG, "pay " + payInfo);
        try {
            JSONObject order = new JSONObject()
                    .put("ProductId", payInfo.get("ProductId"))
                    .put("MoneyAmount", payInfo.get("MoneyAmount"));
            answer(141, "pay not completed", order);
        } catch (JSONException e) {
            Log.w(TAG, e);
        }
    }

    public void setCommon(Map<String, String> roleInfo) {
        Log.i(TAG, "setCommon " + roleInfo);
    }

    public String getConfig(Context context, String key, String defaultValue) {
        return PropertyUtil.getConfig(context, key, defaultValue);
    }

    public String getUuid() {
        return UTDid.getUuid();
    }

    public void extension(String action, String params) {
        Log.i(TAG, "extension " + action + " " + params);
    }

    public void showToolbar() {
        Log.d(TAG, "toolbar shown");
    }

    public void hideToolbar() {
        Log.d(TAG, "toolbar hidden");
    }

    public void activityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "activityResult " + requestCode + " " + resultCode);
    }

    public void newIntent(Intent intent) {
        Log.d(TAG, "newIntent " + intent);
    }

    public void start() {
        Log.d(TAG, "start");
    }

    public void restart() {
        Log.d(TAG, "restart");
    }

    public void resume(Activity activity) {
        Log.d(TAG, "resume " + activity);
    }

    public void pause() {
        Log.d(TAG, "pause");
    }

    public void stop() {
        Log.d(TAG, "stop");
    }

    public void destroy() {
        Log.d(TAG, "destroy");
    }
}
