/*
 * Checks the device queries UnityPlugin answers for the game: battery percent from the last
 * broadcast, network type and signal bars, device ids that stay the same across launches,
 * clipboard, shared values, asset files, screen brightness, and whether a hot-updated IL2CPP
 * library is in use. Helpers set the shadow system services before each query, and a host step
 * follows inputs that arrive asynchronously.
 */
package com.solrolin.netgame.arpg.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.norvofen.union.extend.util.UTDid;
import com.solrolin.netgame.arpg.AppCase;
import com.solrolin.netgame.arpg.util.IL2CppHook;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class DeviceTest extends AppCase {

    /**
     * A negative type clears the active network, which the app should report as "NONE" with signal
     * 0.
     */
    private void network(int type, int subtype) {
        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    private void signalLevel(final int level) {
        TelephonyManager telephony = (TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE);
        // Only getLevel is overridden, so the app's reading of signal strength must come through
        // that method.
        shadowOf(telephony).setSignalStrength(new SignalStrength() {
            @Override
            public int getLevel() {
                return level;
            }
        });
        host.pass(0);
    }

    @Test
    public void batteryIsThePercentOfTheLastBroadcast() {
        host.launch();
        host.app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 21).putExtra(BatteryManager.EXTRA_SCALE, 50));
        host.pass(0);
        // Level 21 on a scale of 50 gives 21 * 100 / 50 = 42 percent.
        assertEquals(42, UnityPlugin.getCurBattery());
    }

    @Test
    public void netTypeAndSignalFollowTheActiveNetwork() {
        host.launch();
        // UMTS maps to "_3G", EDGE to "_2G" and LTE to "_4G".
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS);
        assertEquals("_3G", UnityPlugin.getCurrentNetType());
        signalLevel(2);
        // Level 2 reads as 3 bars, while level 4 stays at 4, the top.
        assertEquals(3, UnityPlugin.getSignalStr());
        signalLevel(4);
        assertEquals("capped at four bars", 4, UnityPlugin.getSignalStr());

        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        assertEquals("_2G", UnityPlugin.getCurrentNetType());
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals("_4G", UnityPlugin.getCurrentNetType());

        network(ConnectivityManager.TYPE_WIFI, 0);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setRssi(-60);
        shadowOf((WifiManager) host.app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        assertEquals("WIFI", UnityPlugin.getCurrentNetType());
        // On Wi-Fi the bars come from the RSSI through WifiManager.calculateSignalLevel with five
        // levels, not from the telephony level.
        assertEquals(WifiManager.calculateSignalLevel(-60, 5), UnityPlugin.getSignalStr());

        network(-1, 0);
        assertEquals("NONE", UnityPlugin.getCurrentNetType());
        assertEquals(0, UnityPlugin.getSignalStr());
    }

    @Test
    public void deviceIdsStayTheSameOnTheNextLaunch() {
        host.launch();
        String imei = UnityPlugin.getIMEI();
        String androidId = UnityPlugin.getAndroidID();
        // The value named IMEI equals UTDid's uuid, and the Android id is 32 upper-case hex
        // digits.
        assertEquals(UTDid.getUuid(), imei);
        assertTrue(androidId, androidId.matches("[0-9A-F]{32}"));

        // Running UTDid.onCreate again stands for the next launch; both ids must read back
        // unchanged.
        UTDid.onCreate(host.app);
        assertEquals(imei, UnityPlugin.getIMEI());
        assertEquals(androidId, UnityPlugin.getAndroidID());
    }

    @Test
    public void clipboardPreferencesAndAssetsRoundTrip() {
        host.launch();
        UnityPlugin.copyTextToClipboard("some text");
        host.pass(0);
        assertEquals("some text", UnityPlugin.getTextFromClipboard());

        UnityPlugin.saveShareValue("key", "value one");
        assertEquals("value one", UnityPlugin.getShareValue("key"));
        // A key never saved reads back as an empty string, not null.
        assertEquals("", UnityPlugin.getShareValue("missing"));

        // readAssetFile returns the raw bytes of the asset, and null for an asset that does not
        // exist.
        assertArrayEquals("channelId=1001\ngameId=2001\n".getBytes(), UnityPlugin.readAssetFile("cha.pro"));
        assertNull(UnityPlugin.readAssetFile("missing.pro"));
        assertTrue(UnityPlugin.checkAssetFileExit("cha.pro"));
        assertFalse(UnityPlugin.checkAssetFileExit("missing.pro"));
    }

    @Test
    public void brightnessIsSetOnTheWindowAndKeptInTheSettings() {
        Activity game = host.launch();
        UnityPlugin.setBrightness(128);
        host.pass(0);
        // A value of 128 on the 0 to 255 scale becomes the window brightness 128/255, about 0.502,
        // checked to within 0.001.
        assertEquals(128 / 255f, game.getWindow().getAttributes().screenBrightness, 0.001f);

        UnityPlugin.startAutoBrightness();
        assertTrue(UnityPlugin.isAutoBrightness());
        UnityPlugin.stopAutoBrightness();
        assertFalse(UnityPlugin.isAutoBrightness());
        UnityPlugin.saveBrightness(77);
        assertEquals(77, UnityPlugin.getScreenBrightness());
    }

    @Test
    public void il2cppIsEnabledOnlyByAHotUpdateLibraryThatLoads() throws Exception {
        host.launch();
        String persistent = UnityPlugin.getPersistentDataPath();
        // The path ends with a separator, so names can be appended to it directly.
        assertTrue(persistent.endsWith(File.separator));
        assertFalse(UnityPlugin.isIL2CppEnable());

        File lib = new File(persistent + "il2cpp" + File.separator + "libil2cpp.so");
        lib.getParentFile().mkdirs();
        // A file that is not a real library must not enable IL2CPP, even though it sits at the
        // expected path.
        Files.write(lib.toPath(), "not a library".getBytes());
        IL2CppHook.init(host.app);
        assertFalse(UnityPlugin.isIL2CppEnable());

        // A real shared library taken from the running JDK's lib directory does load, so only then
        // is IL2CPP reported as enabled.
        Files.copy(new File(System.getProperty("java.home"), "lib/libsyslookup.so").toPath(), lib.toPath(), StandardCopyOption.REPLACE_EXISTING);
        IL2CppHook.init(host.app);
        assertTrue(UnityPlugin.isIL2CppEnable());
    }
}
