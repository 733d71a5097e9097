/*
 * Small helpers shared by the plugin, NetSDK and the activities: toasts on the UI thread of
 * Unity's current activity, dp to px, and the app's data paths.
 */
package com.solrolin.netgame.arpg.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.solrolin.netgame.arpg.main.GameApplication;
import com.unity3d.player.UnityPlayer;

import java.io.File;

public class CommonUtil {

    /**
     * Does nothing while there is no current activity to show the toast on.
     */
    public static void showToast(final String text) {
        final Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Unity's persistent data path, the app's external files directory or, without external
     * storage, its internal one, with a trailing separator.
     */
    public static String getAppDataDir() {
        File dir = GameApplication.instance.getExternalFilesDir(null);
        if (dir == null) {
            dir = GameApplication.instance.getFilesDir();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * The given path under the app's private, internal files directory.
     */
    public static String getPrivateDataPath(String path) {
        return new File(GameApplication.instance.getFilesDir(), path).getAbsolutePath();
    }
}
