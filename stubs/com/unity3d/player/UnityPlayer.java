/*
 * Stand-in for the Unity engine's player view, which is not rebuilt here: a FrameLayout holding a
 * SurfaceView, with the calls the activity makes. It keeps the activity that created it in
 * currentActivity, and UnitySendMessage logs (tag "Unity") what the game's scripts would receive.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.InputEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity = null;
    private final Bundle settings = new Bundle();

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
        addView(new SurfaceView(activity));
    }

    public static void UnitySendMessage(String obj, String method, String param) {
        Log.i("Unity", obj + "." + method + "(" + param + ")");
    }

    public Bundle getSettings() {
        return settings;
    }

    public View getView() {
        return this;
    }

    public boolean injectEvent(InputEvent event) {
        return true;
    }

    public void resume() {
        Log.d("Unity", "resume");
    }

    public void pause() {
        Log.d("Unity", "pause");
    }

    public void quit() {
        Log.d("Unity", "quit");
    }

    public void lowMemory() {
        Log.d("Unity", "lowMemory");
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.d("Unity", "windowFocusChanged " + hasFocus);
    }

    public void configurationChanged(Configuration newConfig) {
        Log.d("Unity", "configurationChanged " + newConfig.orientation);
    }
}
