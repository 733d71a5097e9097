package com.solrolin.netgame.arpg.thirdparty.netsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Process;

import com.fxlib.util.FJThread;
import com.norvofen.union.biz.InitLogBiz;
import com.solrolin.netgame.arpg.AppCase;
import com.solrolin.netgame.arpg.main.GameActivity;
import com.solrolin.netgame.arpg.plugin.UnityPlugin;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import sdklog.InitLogServer;

public class SdkAccountTest extends AppCase {

    @Test
    public void loginHandsTheGameTokenUidAndChannel() throws Exception {
        host.launch();
        UnityPlugin.sdkLogin();
        host.pass(50);
        JSONObject result = lastSdkResult();
        assertEquals(110, result.getInt("code"));
        // The data is fields joined by double underscores, matched exactly: a 32-hex token (a
        // random UUID without its dashes), an 8-hex uid, then 1001, 1 and a fixed time.
        assertTrue(result.getString("data"), result.getString("data").matches("[0-9a-f]{32}__[0-9a-f]{8}__1001__1__1999-01-01 00:00:01"));
    }

    @Test
    public void aLoginResultNobodyAskedForIsCachedForTheNextLogin() throws Exception {
        RecordingSdk sdk = recordSdk();
        host.launch();
        UnityPlugin.sdkChagneAccount();
        host.pass(50);
        assertEquals(120, sdkResults().get(1).getInt("code"));
        String switched = lastSdkResult().toString();

        UnityPlugin.sdkLogin();
        host.pass(50);
        // The switch is still the only SDK call, so this login was answered by replaying the
        // cached 110.
        assertEquals("the cache answered, not the SDK", 1, sdk.calls.size());
        assertEquals(switched, lastSdkResult().toString());

        UnityPlugin.sdkLogin();
        host.pass(50);
        // The cache is used once: this login reaches the SDK, and because it was asked for, its
        // result is not stored, so the next login makes a third call.
        assertEquals(2, sdk.calls.size());
        UnityPlugin.sdkLogin();
        host.pass(50);
        assertEquals("an asked-for result is not cached", 3, sdk.calls.size());
    }

    @Test
    public void loginWaitsWhileAnSdkResultIsStillQueuedForTheGame() throws Exception {
        RecordingSdk sdk = recordSdk();
        host.launch();
        UnityPlugin.sdkLogout();
        // Idling delivers the logout answer, but it stays queued for the game, so the login below
        // must not call the SDK yet.
        shadowMainLooper().idle();
        UnityPlugin.sdkLogin();
        assertEquals(0, sdk.calls.size());
    }

    @Test
    public void roleInfoReachesTheSdkWithItsKeysAndDefaults() throws Exception {
        RecordingSdk sdk = recordSdk();
        host.launch();
        // Expected mapping: serverId to LtInstantId, serverName to LtInstantAlias, roleId to
        // RoleId, partyName to RolePartyName, plus fixed LtAppId and AppName. Absent fields take
        // defaults: "0" for fighting and 无 for party id and profession.
        UnityPlugin.sdkSubmitData("{\"serverId\":\"s1\",\"serverName\":\"One\",\"roleId\":\"r9\",\"roleLevel\":\"12\",\"partyName\":\"Guild\"}");
        Map<String, String> role = sdk.common;
        assertEquals("2001", role.get("LtAppId"));
        assertEquals("ARPG", role.get("AppName"));
        assertEquals("s1", role.get("LtInstantId"));
        assertEquals("One", role.get("LtInstantAlias"));
        assertEquals("r9", role.get("RoleId"));
        assertEquals("Guild", role.get("RolePartyName"));
        assertEquals("0", role.get("RoleFighting"));
        assertEquals("无", role.get("RolePartyId"));
        assertEquals("无", role.get("profession"));

        // Empty role info brings back the default party name instead of keeping "Guild", so each
        // call builds its map afresh.
        UnityPlugin.sdkUpgradeRoleinfo("{}");
        assertEquals("无", sdk.common.get("RolePartyName"));
    }

    @Test
    public void initWithoutAContextFailsAndALaterOneSucceedsOnce() throws Exception {
        // No activity has been launched, so the SDK gets no context and answers 101, which reaches
        // the results only once dispatchMessage hands the queue to the game.
        UnityPlugin.sdkInit();
        shadowMainLooper().idle();
        UnityPlugin.dispatchMessage();
        assertEquals(101, lastSdkResult().getInt("code"));

        host.launch();
        assertEquals(100, lastSdkResult().getInt("code"));
        UnityPlugin.sdkInit();
        host.pass(50);
        // Exactly two results exist, 101 and the launch's 100, so a further init after a success
        // never reaches the SDK.
        assertEquals("no second init after a success", 2, sdkResults().size());
    }

    @Test
    public void quitShowsTheExitDialogWhoseYesEndsTheGame() throws Exception {
        Activity game = host.launch();
        UnityPlugin.sdkQuit();
        host.pass(50);
        // The SDK's quit answer (133) only leads the game to show its own confirm dialog; nothing
        // closes before a tap.
        assertEquals(133, lastSdkResult().getInt("code"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要退出游戏吗？", shadowOf(dialog).getTitle());
        assertEquals("退出", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        // Cancel (取消) dismisses the dialog and leaves the activity running.
        assertTrue(host.tap("取消"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(game.isFinishing());

        UnityPlugin.sdkQuit();
        host.pass(50);
        assertTrue(host.tap("退出"));
        assertTrue(game.isFinishing());
        assertTrue(host.killed);
    }

    @Test
    public void sdkCode130FinishesTheGame() {
        Activity game = host.launch();
        NetSDK.getInstance().callbakInternal(130, "exit", null);
        host.pass(50);
        assertTrue(game.isFinishing());
    }

    @Test
    public void restartStartsTheLaunchIntentAndEndsTheProcess() throws Exception {
        host.launch();
        UnityPlugin.restartApplication();
        shadowMainLooper().idle();
        // The kill can land after the looper idles, so this polls up to 100 × 20 ms, about 2 s.
        for (int i = 0; i < 100 && !ShadowProcess.wasKilled(Process.myPid()); i++) {
            Thread.sleep(20);
        }
        Intent started = shadowOf(host.app).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void theInitLogIsPostedOncePerAppVersion() throws Exception {
        // received is static and shared across tests, so it is emptied before counting posts.
        InitLogServer.received.clear();
        host.launch();
        Map<String, String> posted = awaitPost(1);
        assertEquals("2001", posted.get("app_id"));
        assertEquals("1001", posted.get("channel_id"));
        assertEquals("1", posted.get("versionCode"));
        assertEquals("init", posted.get("type"));
        assertNotNull(posted.get("mobile"));
        assertTrue(Long.parseLong(posted.get("ram")) > 0);

        // A second init log for the same versionCode must post nothing; a missing post can only be
        // checked after a fixed wait.
        InitLogBiz.getInstance(host.app).addInitLog("init");
        Thread.sleep(300);
        assertEquals(1, InitLogServer.received.size());

        // Raising versionCode in the shadow package info makes the next init log count as new and
        // post again.
        shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(host.app.getPackageName()).versionCode = 2;
        InitLogBiz.getInstance(host.app).addInitLog("init");
        assertEquals("2", awaitPost(2).get("versionCode"));
    }

    /**
     * Waits up to 250 × 20 ms, about 5 s, until count forms have arrived and the shared pool has
     * no active task, then returns the newest form. If time runs out it returns whatever is last,
     * and with none received get(-1) throws IndexOutOfBoundsException.
     */
    private static Map<String, String> awaitPost(int count) throws InterruptedException {
        ThreadPoolExecutor app = (ThreadPoolExecutor) FJThread.getCachedPool();
        for (int i = 0; i < 250 && (InitLogServer.received.size() < count || app.getActiveCount() > 0); i++) {
            Thread.sleep(20);
        }
        return InitLogServer.received.get(InitLogServer.received.size() - 1);
    }
}
