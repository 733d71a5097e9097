/*
 * Posted to the UI thread by UnityPlugin.setBrightness: sets the current activity window's
 * brightness from brightness, 0..255 as the system setting counts it.
 */
package com.solrolin.netgame.arpg.main.receiver;

import android.app.Activity;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

public class ChangeBrightness implements Runnable {
    public int brightness;

    @Override
    public void run() {
        Activity activity = UnityPlayer.currentActivity;
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = brightness / 255f;
        activity.getWindow().setAttributes(params);
    }
}
