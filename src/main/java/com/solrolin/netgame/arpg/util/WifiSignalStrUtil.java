/*
 * Reads the Wi-Fi signal of the current connection as a level from 0 to 4.
 */
package com.solrolin.netgame.arpg.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.unity3d.player.UnityPlayer;

public class WifiSignalStrUtil {
    public static int getWifiSignalStr() {
        WifiManager wifiManager = (WifiManager) UnityPlayer.currentActivity.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        return WifiManager.calculateSignalLevel(wifiManager.getConnectionInfo().getRssi(), 5);
    }
}
