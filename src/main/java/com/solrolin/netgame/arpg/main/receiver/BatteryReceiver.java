/*
 * Receives the battery broadcast that GameActivity registers and keeps the charge in percent in
 * curBattery, which UnityPlugin.getCurBattery reports to the game.
 */
package com.solrolin.netgame.arpg.main.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

public class BatteryReceiver extends BroadcastReceiver {
    public static int curBattery = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // For example, level 21 of scale 50 gives 42.
        if (level >= 0 && scale > 0) {
            curBattery = level * 100 / scale;
        }
    }
}
