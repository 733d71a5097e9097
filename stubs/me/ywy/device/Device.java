/*
 * Stand-in for the device-id library: getUtdid gives an id made at random on first use and kept in
 * the app's preferences, so it stays the same across launches.
 */
package me.ywy.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class Device {
    public static String getUtdid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("device_utdid", Context.MODE_PRIVATE);
        String utdid = prefs.getString("utdid", null);
        if (utdid == null) {
            utdid = UUID.randomUUID().toString();
            prefs.edit().putString("utdid", utdid).commit();
        }
        return utdid;
    }
}
