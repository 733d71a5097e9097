/*
 * Drives the runtime-permission flows end to end through UnityPlugin and PermissionUtil: a plain
 * grant, a permanent refusal that sends the user to the app's settings screen, the rationale
 * dialog, the install-unknown-apps permission, the overlay permission, and which refusals at
 * launch keep the game back. Each test launches the host, lets granted and denied append to
 * outcome, steps time with host.pass, then reads the newest AlertDialog to check its text and tap
 * its buttons.
 */
package com.norvofen.union.extend.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;

import com.solrolin.netgame.arpg.AppCase;
import com.solrolin.netgame.arpg.plugin.UnityPlugin;
import com.yanzhenjie.permission.Action;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class PermissionTest extends AppCase {
    private static final String CAMERA = Manifest.permission.CAMERA;
    /**
     * Callbacks land here in firing order, so a whole sequence can be checked as one string such
     * as "[denied, granted]".
     */
    private final List<String> outcome = new ArrayList<>();
    private final Action<Object> granted = data -> outcome.add("granted");
    private final Action<Object> denied = data -> outcome.add("denied");

    /**
     * Robolectric keeps the most recently shown AlertDialog, so this is whichever dialog the last
     * step opened.
     */
    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Fails with a null pointer if no dialog has been shown yet, so callers step time first.
     */
    private static String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    @Test
    public void aPermissionTheUserGrantsIsHeld() {
        host.launch();
        assertFalse(UnityPlugin.judgmentPermission(CAMERA));
        UnityPlugin.requestPermission(CAMERA);
        // The permission is only checked after a host step of 100 ms, not straight after the
        // request.
        host.pass(100);
        assertTrue(UnityPlugin.judgmentPermission(CAMERA));
    }

    @Test
    public void aPermissionDeniedForGoodIsDecidedOnTheReturnFromTheSettingsScreen() {
        host.launch();
        // Listing CAMERA in host.refuse makes the request fail, which should produce the dialog
        // that names Camera and offers the settings button.
        host.refuse.add(CAMERA);
        PermissionUtil.getInstance().askForPermission(granted, denied, CAMERA);
        host.pass(100);
        assertTrue(message(), message().contains("Camera"));
        // Tapping the settings button must both open the app-details settings screen, recorded as
        // the first external intent, and report denied at once.
        assertTrue(host.tap("去设置"));
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, host.external.get(0).getAction());
        assertEquals("[denied]", outcome.toString());

        // Second round: the positive button is clicked, then the permission is granted on the
        // shadow app before the 50 ms step, so the return from settings finds it held and reports
        // granted.
        PermissionUtil.getInstance().askForPermission(granted, denied, CAMERA);
        host.pass(100);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(host.app).grantPermissions(CAMERA);
        host.pass(50);
        assertEquals("[denied, granted]", outcome.toString());

        // Delivering another activity result after the callback has already fired must add
        // nothing, so the count stays at the 2 entries from above.
        PermissionUtil.getInstance().onActivityResult(12121, 0, null);
        assertEquals("a second return fires nothing", 2, outcome.size());
    }

    @Test
    public void theRationaleShowsWhenAndroidAsksForOneAndItsCancelDenies() {
        host.launch();
        // With the rationale flag set, the rationale dialog is expected instead of the settings
        // dialog, and its cancel button reports denied.
        shadowOf(host.app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        PermissionUtil.getInstance().askForPermission(granted, denied, CAMERA);
        host.pass(100);
        assertTrue(message(), message().startsWith("需要以下权限才能继续") && message().contains("Camera"));
        assertTrue(host.tap("取消"));
        assertEquals("[denied]", outcome.toString());
    }

    @Test
    public void installingAnApkAsksForTheInstallPermissionThenReachesTheInstaller() throws Exception {
        host.launch();
        File apk = new File(host.app.getFilesDir(), "update.apk");
        // Only the file's existence matters here; the two bytes are never parsed by the test.
        Files.write(apk.toPath(), new byte[]{'P', 'K'});
        UnityPlugin.installApk(apk.getPath());
        host.pass(100);
        assertEquals("安装更新需要允许安装未知来源的应用", message());

        // Install permission is made available before tapping continue, so the newest external
        // intent is the installer, identified by the APK MIME type.
        shadowOf(host.app.getPackageManager()).setCanRequestPackageInstalls(true);
        assertTrue(host.tap("继续"));
        Intent installer = host.external.get(host.external.size() - 1);
        assertEquals("application/vnd.android.package-archive", installer.getType());
    }

    @Test
    public void theOverlayRationaleNamesWhatAsks() {
        host.launch();
        // The first argument is the label for what is asking; the expected message starts with
        // exactly that label.
        PermissionUtil.getInstance().askForOverlay("悬浮球", granted, denied);
        host.pass(100);
        assertEquals("悬浮球需要显示在其他应用上层的权限", message());
        assertTrue(host.tap("取消"));
        assertEquals("[denied]", outcome.toString());
    }

    @Test
    public void atLaunchOnlyANecessaryPermissionHoldsTheGameBack() {
        host.refuse.add(Manifest.permission.READ_PHONE_STATE);
        ViewGroup content = host.launch().findViewById(android.R.id.content);
        // Child 0 of the content view is the main layout; 2 children there means the game view was
        // attached despite the refused phone-state permission.
        assertEquals("unity is attached without the optional permission", 2, ((ViewGroup) content.getChildAt(0)).getChildCount());
    }

    @Test
    public void atLaunchARefusedNecessaryPermissionLeadsToTheSettingsDialog() {
        host.refuse.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ViewGroup content = host.launch().findViewById(android.R.id.content);
        assertTrue(message(), message().contains("Storage"));
        // A refused storage permission leaves a single child in the main layout, showing the game
        // was not attached as in the test above.
        assertEquals(1, ((ViewGroup) content.getChildAt(0)).getChildCount());
    }
}
