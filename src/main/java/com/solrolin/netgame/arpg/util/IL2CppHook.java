/*
 * Looks for a hot-update IL2CPP library at il2cpp/libil2cpp.so under the app data directory and
 * loads it. enable tells the game, through UnityPlugin.isIL2CppEnable, whether one was loaded.
 */
package com.solrolin.netgame.arpg.util;

import android.content.Context;

import com.norvofen.union.extend.util.Logger;

import java.io.File;

public class IL2CppHook {
    public static boolean enable = false;

    /**
     * No library, or one that fails to load, leaves enable false.
     */
    public static void init(Context context) {
        enable = false;
        File lib = new File(CommonUtil.getAppDataDir() + "il2cpp" + File.separator + "libil2cpp.so");
        if (!lib.isFile()) {
            return;
        }
        try {
            System.load(lib.getAbsolutePath());
            enable = true;
        } catch (Throwable e) {
            Logger.d("load " + lib + " failed: " + e);
        }
    }
}
