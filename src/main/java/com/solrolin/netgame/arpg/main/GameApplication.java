/*
 * Application class that installs MultiDex and runs some setup only in the app's main process. It
 * finds the current process name by matching this pid in the running-process list, and counts it
 * as main when the name equals the package name. Only then does it call UTDid.onCreate and publish
 * the static instance, before NorvofenApplication's onCreate runs.
 */
package com.solrolin.netgame.arpg.main;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.support.multidex.MultiDex;

import com.norvofen.union.NorvofenApplication;
import com.norvofen.union.extend.util.UTDid;

import java.util.List;

/**
 * 游戏Application类
 */
public class GameApplication extends NorvofenApplication {
    private boolean isMainProcess = false;
    public static GameApplication instance = null;


    /**
     * 获取当前进程的进程名
     */
    private String getCurrentProcessName(Context context, int pid) {
        // Returns null when no running process has the given pid.
        String currentProcessName = null;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        for(ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
            if(processInfo.pid == pid) {
                currentProcessName = processInfo.processName;
                break;
            }
        }

        return currentProcessName;
    }

    /**
     * A process such as "package:push" does not match the package name exactly, so only the
     * default process counts as main.
     */
    private boolean isMainProcess() {
        String mainProcessName = getCurrentProcessName(this, Process.myPid());
        if(mainProcessName != null) {
            return mainProcessName.equals(getPackageName());
        }

        return false;
    }

    //初始化multidex
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext so classes in secondary dex files can be loaded before
        // onCreate and anything it calls.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        isMainProcess = isMainProcess();

        if(isMainProcess) {
            UTDid.onCreate(this);
            instance = this;
        }

        super.onCreate();
    }

    @Override
    public void onTerminate() {
        if(isMainProcess) {
            // Clears the static reference only in the process that set it.
            instance = null;
        }
        super.onTerminate();
    }
}
