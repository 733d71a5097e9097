/*
 * Base for every app test: before each test it nulls the static instance field on six singleton
 * classes, resets the current activity and the push list, starts InitLogServer and builds a new
 * Host. It also reads what the app sent to the game back out of the Robolectric log tagged
 * "Unity", decodes the SDK results among those messages as JSON, and can put a recording SDK in
 * place of the real one.
 */
package com.solrolin.netgame.arpg;

import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import com.igexin.sdk.PushManager;
import com.norvofen.union.Norvofen;
import com.norvofen.union.biz.InitLogBiz;
import com.norvofen.union.extend.permission.PermissionUtil;
import com.solrolin.netgame.arpg.plugin.PluginMsg;
import com.solrolin.netgame.arpg.start.Host;
import com.solrolin.netgame.arpg.thirdparty.getui.GetuiIntentService;
import com.solrolin.netgame.arpg.thirdparty.netsdk.NetSDK;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import sdklog.InitLogServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Runs each test in a fresh app, as a new process would: the singletons the app keeps are dropped. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    protected Host host;

    @Before
    public void freshProcess() throws Exception {
        // Each listed class must declare a static field named exactly instance, or
        // getDeclaredField throws and every test in the subclass fails in setup.
        for (Class<?> singleton : new Class<?>[]{NetSDK.class, PluginMsg.class, PermissionUtil.class, Norvofen.class, InitLogBiz.class, PushManager.class}) {
            set(singleton, "instance", null);
        }
        UnityPlayer.currentActivity = null;
        GetuiIntentService.dataList.clear();
        InitLogServer.start();
        // A new Host comes last, after every singleton has been cleared, so it does not pick up
        // state from an earlier test.
        host = new Host();
    }

    /**
     * Writes a static field, since the target object passed is null; setAccessible lets this reach
     * private fields.
     */
    protected static void set(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Main-looper time only, for the app's delayed messages, then one host step. */
    protected void later(long ms) {
        shadowMainLooper().idleFor(Duration.ofMillis(ms));
        host.pass(0);
    }

    /** Everything that reached the game, as "Object.Method(param)". */
    protected static List<String> toGame() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // Only INFO entries count as game messages; entries of other levels under the same tag
            // are skipped, which LaunchTest's unityCalls does not do.
            if (item.type == android.util.Log.INFO) {
                messages.add(item.msg);
            }
        }
        return messages;
    }

    /** The SDK results that reached the game, oldest first. */
    protected static List<JSONObject> sdkResults() throws Exception {
        List<JSONObject> results = new ArrayList<>();
        for (String message : toGame()) {
            if (message.startsWith("GameEnter.OnReciveSDKData(")) {
                // The prefix "GameEnter.OnReciveSDKData(" is 26 characters, so cutting from 26 to
                // one before the end keeps just the JSON between the parentheses.
                results.add(new JSONObject(message.substring(26, message.length() - 1)));
            }
        }
        return results;
    }

    protected static JSONObject lastSdkResult() throws Exception {
        List<JSONObject> results = sdkResults();
        // Throws IndexOutOfBoundsException when no SDK result has reached the game yet.
        return results.get(results.size() - 1);
    }

    /** The SDK stand-in, recording what the app hands it. */
    protected static class RecordingSdk extends Norvofen {
        public final List<String> calls = new ArrayList<>();
        public Map<String, String> common;
        public Map<String, String> pay;

        @Override
        public void login() {
            calls.add("login");
            super.login();
        }

        @Override
        public void setCommon(Map<String, String> roleInfo) {
            // Each map is copied into a new HashMap before super is called, so later changes to
            // the caller's map do not alter what was recorded.
            common = new HashMap<>(roleInfo);
            super.setCommon(roleInfo);
        }

        @Override
        public void pay(Map<String, String> payInfo) {
            pay = new HashMap<>(payInfo);
            super.pay(payInfo);
        }
    }

    protected static RecordingSdk recordSdk() throws Exception {
        // Tests call this before host.launch, so the app meets the recorder from the start; super
        // calls keep the normal SDK behaviour running.
        RecordingSdk sdk = new RecordingSdk();
        set(Norvofen.class, "instance", sdk);
        return sdk;
    }
}
