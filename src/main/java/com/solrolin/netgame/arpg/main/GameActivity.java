/*
 * Hosts the Unity player behind a splash screen and forwards the activity lifecycle to NetSDK and
 * UnityPlayer. onCreate reads config values, builds a black FrameLayout holding the splash
 * ImageView, registers battery, connectivity and signal listeners, and asks for permissions. Once
 * permissions are granted, initUnityPlayer places the UnityPlayer under the splash and starts the
 * logo sequence. Deferred work runs through GameHandler messages: the splash is removed once the
 * logo sequence has ended and hideSplash has been called, or by a forced hide 15 seconds after
 * initUnityPlayer. NetSDK's onCreate runs either in onCreate or after the permission grant,
 * optionally delayed by initNorvofenDelay milliseconds.
 */
package com.solrolin.netgame.arpg.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solrolin.netgame.arpg.main.receiver.BatteryReceiver;
import com.solrolin.netgame.arpg.main.receiver.ConnectListener;
import com.solrolin.netgame.arpg.main.receiver.GsmSignalStrListener;
import com.solrolin.netgame.arpg.plugin.UnityPlugin;
import com.solrolin.netgame.arpg.thirdparty.netsdk.NetSDK;
import com.solrolin.netgame.arpg.util.CommonUtil;
import com.solrolin.netgame.arpg.util.IL2CppHook;
import com.norvofen.union.extend.permission.PermissionUtil;
import com.norvofen.union.extend.util.Logger;
import com.norvofen.union.util.PropertyUtil;
import com.unity3d.player.UnityPlayer;
import com.yanzhenjie.permission.Action;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class GameActivity extends Activity {
    /**
     * True when config "initNorvofenWithoutWaitPermission" is "1". It decides whether onCreate or
     * initUnityPlayer calls NetSDK's onCreate; each checks the opposite value, so only one of them
     * makes the call.
     */
    private boolean doNotWaitPermisson;
    protected UnityPlayer mUnityPlayer;

    //电量变更
    BatteryReceiver batteryReceiver = new BatteryReceiver();
    //wifi变更
    ConnectListener wifiReceiver = new ConnectListener();
    //gsm信号变更
    GsmSignalStrListener gsmSignalListener = new GsmSignalStrListener();

    private FrameLayout mainLayout = null;
    private ImageView splashView = null;

    /**
     * Milliseconds to postpone NetSDK's onCreate through GAME_MSG_CODE_INIT_NORVOFEN_DELAY; 0 or less
     * means it is called immediately.
     */
    private int initNorvofenDelay = 0;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity,
     * which is the main thread. Messages posted from the logo thread therefore run on the UI
     * thread.
     */
    private GameHandler gameHandler = new GameHandler();

    private boolean isDebug;
    /** True between onPause and onResume; a splash hidden meanwhile leaves Unity paused. */
    private boolean isPaused = false;
    /**
     * Unity's SurfaceView, found in initUnityPlayer on API 27 and above. onConfigurationChanged
     * uses it to fix the surface buffer size.
     */
    SurfaceView unitySurfaceView = null;

    /**
     * Message codes dispatched by GameHandler.handleMessage.
     */
    public static final int GAME_MSG_CODE_REQPERMISSON = 100;
    public static final int GAME_MSG_CODE_LOGO_START = 101;
    public static final int GAME_MSG_CODE_LOGO_END = 102;
    public static final int GAME_MSG_CODE_LOGO_HIDE = 103;
    public static final int GAME_MSG_CODE_LOGO_HIDE_FORCE = 104;
    public static final int GAME_MSG_CODE_UNITY_FOCUS_FORCE = 105;
    public static final int GAME_MSG_CODE_INIT_NORVOFEN_DELAY = 106;


    public class GameHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GAME_MSG_CODE_REQPERMISSON:
                    requestNecessaryPermission();
                    break;
                case GAME_MSG_CODE_LOGO_START:
                    showSplash();
                    break;
                // LOGO_END and LOGO_HIDE each set their own flag and then try to hide.
                // hideSplashInternal goes ahead only when both flags are set, so whichever message
                // arrives second removes the splash.
                case GAME_MSG_CODE_LOGO_END:
                    logoEnd = true;
                    hideSplashInternal(false);
                    break;
                case GAME_MSG_CODE_LOGO_HIDE:
                    logoHide = true;
                    hideSplashInternal(false);
                    break;
                // Ignores both flags. It is queued 15 seconds after initUnityPlayer, so the splash
                // is removed even if hideSplash is never called or the logos are still cycling.
                case GAME_MSG_CODE_LOGO_HIDE_FORCE:
                    hideSplashInternal(true);
                    break;
                case GAME_MSG_CODE_UNITY_FOCUS_FORCE:
                    unityFocusForce();
                    break;
                case GAME_MSG_CODE_INIT_NORVOFEN_DELAY:
                    NetSDK.getInstance().onCreate(GameActivity.this);
                default:
                    break;
            }
        }
    }

    /**
     * The window starts in TRANSPARENT format over a black layout with the splash at index 0.
     * initUnityPlayer adds Unity later, and initUnityPlayer and hideSplashInternal switch the
     * format to RGBX_8888.
     */
    private void initView() {
        Logger.i("initView Start");

        getWindow().setFormat(PixelFormat.TRANSPARENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mainLayout = new FrameLayout(this);
        mainLayout.setBackgroundColor(Color.BLACK);

        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        splashView = new ImageView(this);
        splashView.setBackgroundColor(Color.BLACK);
        splashView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mainLayout.addView(splashView, 0, layoutParam);

        setContentView(mainLayout, layoutParam);

        Logger.i("initView End");
    }

    /**
     * Runs the request on the UI thread. A grant calls initUnityPlayer; a refusal reposts
     * GAME_MSG_CODE_REQPERMISSON after 200 ms, so the request repeats and Unity is created only
     * after a grant.
     */
    private void requestNecessaryPermission() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PermissionUtil.getInstance().askForDefaultPermission(new Action<List<String>>() {

                    @Override
                    public void onAction(List<String> data) {
                        Logger.i("had granted permission, go....");
                        // 权限申请成功！！！游戏可继续
                        initUnityPlayer();
                    }
                }, new Action<List<String>>() {

                    @Override
                    public void onAction(List<String> data) {
                        Logger.i("do not granted permission, retry....");
                        // 没有权限，稍后重新申请
                        gameHandler.sendEmptyMessageDelayed(GAME_MSG_CODE_REQPERMISSON, 200);
                    }
                });
            }
        });
    }

    /**
     * File names listed in assets ltplugin/logo/logo.bin, separated by '|'. They are loaded once
     * and sorted. A read error leaves an empty array, and the logo thread then posts LOGO_END at
     * once.
     */
    private String[] logos = null;
    private boolean logoEnd = false;
    private boolean logoHide = false;

    private void showSplash() {

        Logger.i("showSplash");

        if (logos == null) {
            try {
                InputStream is = getAssets().open("ltplugin" + File.separator + "logo" + File.separator + "logo.bin");
                if (is != null) {
                    byte[] bin = new byte[is.available()];
                    is.read(bin);
                    is.close();
                    String binStr = new String(bin, "UTF-8");
                    logos = binStr.split("\\|");
                } else {
                    logos = new String[0];
                }
            } catch (Exception e) {
                e.printStackTrace();
                logos = new String[0];
            } finally {
                // Sorting is lexical, so display order follows the names as strings: "10_..."
                // comes before "2_...".
                Arrays.sort(logos);
            }
        }

        // Cycles the logos on a background thread so the sleeps never block the UI. The finally
        // block always posts LOGO_END, even after an I/O error or an interrupt.
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream is = null;
                try {
                    for (String logo : logos) {
                        if (logo == null || logo.trim().length() == 0) {
                            continue;
                        }

                        // A file of the same name under the app data directory's logo folder takes
                        // precedence over the bundled asset.
                        File logoFile = new File(CommonUtil.getAppDataDir() + "logo" + File.separator + logo);
                        if (logoFile.exists()) {
                            is = new FileInputStream(logoFile);
                        } else {
                            is = getAssets().open("ltplugin" + File.separator + "logo" + File.separator + logo);
                        }
                        // RGB_565 halves the bytes per pixel compared with ARGB_8888; splash
                        // images need no alpha.
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inPreferredConfig = Bitmap.Config.RGB_565;
                        opts.inPurgeable = true;
                        opts.inInputShareable = true;
                        Bitmap bm = BitmapFactory.decodeStream(is, null, opts);
                        is.close();

                        // 文件名中"_"后的部分为显示时长（毫秒）
                        int m = Integer.parseInt(logo.split("_")[1]);
                        // setSplash only posts to the UI thread, and the sleep then keeps that
                        // image up for m ms. For "a_1500_b.png", split("_")[1] is "1500", so the
                        // image stays for 1.5 seconds.
                        setSplash(bm);
                        Thread.sleep(m);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    gameHandler.sendEmptyMessage(GAME_MSG_CODE_LOGO_END);
                }
            }
        }).start();
    }

    /**
     * Gives Unity input focus and resumes it on the UI thread. It is sent after Unity is attached
     * and again after the splash is removed while the activity is not paused, so Unity regains
     * focus once the splash is gone.
     */
    private void unityFocusForce() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    mUnityPlayer.requestFocus();
                    mUnityPlayer.resume();
                    mUnityPlayer.windowFocusChanged(true);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only ACTION_MULTIPLE key events go straight to Unity. All others take normal dispatch, which
     * reaches onKeyDown and onKeyUp below.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        return (mUnityPlayer != null) ? (event.getAction() == KeyEvent.ACTION_MULTIPLE ? mUnityPlayer.injectEvent(event) : super.dispatchKeyEvent(event)) : super.dispatchKeyEvent(event);
    }

    /**
     * Posts through the handler, so it can be called from any thread; it only takes effect
     * together with the end of the logo sequence.
     */
    public void hideSplash() {
        gameHandler.sendEmptyMessage(GAME_MSG_CODE_LOGO_HIDE);
    }

    /**
     * The check runs on the main thread, and runOnUiThread then executes the runnable at once.
     * Nulling splashView therefore makes any later hide a no-op, lets onKeyDown forward keys to
     * Unity, and makes setSplash ignore further logos.
     */
    public void hideSplashInternal(boolean force) {
        try {
            if (mainLayout != null && splashView != null && (force || (logoHide && logoEnd))) {
                Logger.i("hideSplashInternal");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.i("hideSplash Start");

                        GameActivity.this.getWindow().setFormat(PixelFormat.RGBX_8888);
                        mainLayout.removeView(splashView);
                        if (mUnityPlayer != null && !isPaused) {
                            mUnityPlayer.resume();
                        }
                        splashView.setImageBitmap(null);
                        splashView = null;
                        System.gc();

                        Logger.i("hideSplash End");

                        if (!isPaused) {
                            gameHandler.sendEmptyMessage(GAME_MSG_CODE_UNITY_FOCUS_FORCE);
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called after the permission grant. In order, it runs NetSDK onCreate unless onCreate already
     * did, then IL2CppHook.init, starts the logos, and arms the 15 s forced hide. It then creates
     * the UnityPlayer beneath the splash and requests focus.
     */
    public void initUnityPlayer() {
        Logger.i("initUnityPlayer Start");

        if (!doNotWaitPermisson) {
            if (initNorvofenDelay > 0) {
                gameHandler.sendEmptyMessageDelayed(GAME_MSG_CODE_INIT_NORVOFEN_DELAY, initNorvofenDelay);
            } else {
                NetSDK.getInstance().onCreate(this);
            }
        }

        IL2CppHook.init(this);

        gameHandler.sendEmptyMessage(GAME_MSG_CODE_LOGO_START);
        gameHandler.sendEmptyMessageDelayed(GAME_MSG_CODE_LOGO_HIDE_FORCE, 15000);

        mUnityPlayer = new UnityPlayer(this);

        // Unity's "hide_status_bar" setting defaults to true here, so fullscreen stays on unless
        // the setting says otherwise.
        if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        //android 8.1 横竖屏切换问题，记下Unity的SurfaceView
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // Keeps the first SurfaceView child of Unity's view, which is cast to FrameLayout, for
            // the orientation handling in onConfigurationChanged.
            int childCount = ((FrameLayout) mUnityPlayer.getView()).getChildCount();
            for (int i = 0; i < childCount; ++i) {
                View childAt = ((FrameLayout) mUnityPlayer.getView()).getChildAt(i);
                if (childAt instanceof SurfaceView) {
                    unitySurfaceView = (SurfaceView) childAt;
                    break;
                }
            }
        }

        // Adds Unity as the last child and then raises the splash, so the splash covers Unity
        // until hideSplashInternal removes it.
        mainLayout.addView(mUnityPlayer, -1);
        mainLayout.bringChildToFront(splashView);

        getWindow().setFormat(PixelFormat.RGBX_8888);
        gameHandler.sendEmptyMessage(GAME_MSG_CODE_UNITY_FOCUS_FORCE);

        Logger.i("initUnityPlayer End");
    }

    /**
     * Forwards each result to UnityPlugin, NetSDK and PermissionUtil in that order.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        UnityPlugin.onActivityResult(requestCode, resultCode, data);

        NetSDK.getInstance().onActivityResult(this, requestCode, resultCode, data);

        PermissionUtil.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mUnityPlayer != null) {
            mUnityPlayer.configurationChanged(newConfig);

            //android 8.1 横竖屏切换问题，修正SurfaceView尺寸
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                if (null != unitySurfaceView) {
                    int width = unitySurfaceView.getWidth();
                    int height = unitySurfaceView.getHeight();
                    Logger.i(width + "x" + height);
                    if (height > width) {
                        unitySurfaceView.getHolder().setFixedSize(height, width);
                        Logger.i("Fuck Android 8.1 (O) orientation bug." + width + "x" + height);
                    } else {
                        unitySurfaceView.getHolder().setFixedSize(width, height);
                    }
                }
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before any content is set, which initView does later in
        // this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Config "norvofen_debug" set to "true" turns on Logger output and is passed to
        // NetSDK.initAct.
        isDebug = PropertyUtil.getConfig(this, "norvofen_debug", "false").equals("true");
        Logger.DEBUG = this.isDebug;

        String initNorvofenWithoutWaitPermission = PropertyUtil.getConfig(this, "initNorvofenWithoutWaitPermission", "0");
        doNotWaitPermisson = initNorvofenWithoutWaitPermission.equals("1");
        // For example, "1500" posts GAME_MSG_CODE_INIT_NORVOFEN_DELAY 1.5 seconds later instead of
        // calling NetSDK onCreate directly.
        initNorvofenDelay = Integer.valueOf(PropertyUtil.getConfig(this, "initNorvofenDelay", "0"));

        // Has to run before the permission request, because the grant callback's initUnityPlayer
        // adds views to mainLayout and uses splashView.
        initView();

        // 注册电量改变的广播
        registerBattery();

        // 注册网络信号强度变化的监听
        registerGsmSignal();

        //初始化权限工具
        PermissionUtil.getInstance().init(this);

        //请求必要权限
        requestNecessaryPermission();

        //初始化netsdk
        NetSDK.getInstance().initAct(this, isDebug);

        if (doNotWaitPermisson) {
            if (initNorvofenDelay > 0) {
                gameHandler.sendEmptyMessageDelayed(GAME_MSG_CODE_INIT_NORVOFEN_DELAY, initNorvofenDelay);
            } else {
                NetSDK.getInstance().onCreate(this);
            }
        }
    }

    /**
     * Unity quits before super.onDestroy, and NetSDK is told after it.
     */
    protected void onDestroy() {
        if (mUnityPlayer != null) {
            mUnityPlayer.quit();
        }

        super.onDestroy();

        NetSDK.getInstance().onDestroy(this);
    }

    public boolean onGenericMotionEvent(MotionEvent event) {
        return (this.mUnityPlayer != null) ? this.mUnityPlayer.injectEvent(event) : false;
    }

    /**
     * While the splash is showing, key presses go neither to Unity nor to the default handling.
     * Once hideSplashInternal nulls splashView, they go to Unity.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (this.splashView != null) {
            return false;
        } else if (this.mUnityPlayer != null) {
            return this.mUnityPlayer.injectEvent(event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return (this.mUnityPlayer != null) ? this.mUnityPlayer.injectEvent(event) : super.onKeyUp(keyCode, event);
    }

    public void onLowMemory() {
        super.onLowMemory();
        if (this.mUnityPlayer != null) {
            this.mUnityPlayer.lowMemory();
        }
    }

    protected void onNewIntent(Intent intent) {
        // setIntent makes getIntent return the latest intent, such as the one AlertActivity sends
        // with CLEAR_TOP, before NetSDK sees it.
        setIntent(intent);
        super.onNewIntent(intent);

        NetSDK.getInstance().onNewIntent(this, intent);
    }

    protected void onPause() {
        super.onPause();
        isPaused = true;
        NetSDK.getInstance().onPause(this);

        if (mUnityPlayer != null) {
            mUnityPlayer.pause();
        }

        // The listeners are dropped on pause and added back in onResume. Exceptions are ignored,
        // such as unregisterReceiver's IllegalArgumentException for a receiver that is not
        // registered.
        try {
            unregisterBattery();
            unregisterWifi();
            unregisterGsmSignal();
        } catch (Exception ignored) {
        }
    }

    protected void onRestart() {
        super.onRestart();
        NetSDK.getInstance().onRestart(this);
    }

    protected void onResume() {
        super.onResume();
        isPaused = false;

        if (mUnityPlayer != null) {
            mUnityPlayer.resume();
        }

        NetSDK.getInstance().onResume(this);

        try {
            registerBattery();
            registerWifi();
            registerGsmSignal();
        } catch (Exception ignored) {
        }
    }

    protected void onStart() {
        super.onStart();
        NetSDK.getInstance().onStart(this);
    }

    protected void onStop() {
        super.onStop();
        NetSDK.getInstance().onStop(this);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return (this.mUnityPlayer != null) ? this.mUnityPlayer.injectEvent(event) : super.onTouchEvent(event);
    }

    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the most severe trim level while running is passed to Unity as low memory.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL && mUnityPlayer != null) {
            mUnityPlayer.lowMemory();
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (this.mUnityPlayer != null) {
            this.mUnityPlayer.windowFocusChanged(hasFocus);
        }
    }

    void registerBattery() {
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state
        // straight away.
        IntentFilter filterBattery = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver, filterBattery);
    }

    void registerGsmSignal() {
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // Listens for signal strength only; unregisterGsmSignal stops it by passing LISTEN_NONE
        // for the same listener.
        tm.listen(gsmSignalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    void registerWifi() {
        IntentFilter filterWifi = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(wifiReceiver, filterWifi);
    }

    /**
     * Called from the logo thread and posted to the UI thread. The old bitmap is detached before
     * the new one is set, and nothing happens once the splash has been removed.
     */
    public void setSplash(final Bitmap bitmap) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (splashView != null) {
                    splashView.setImageBitmap(null);
                    splashView.setImageBitmap(bitmap);
                    System.gc();
                }
            }
        });
    }

    void unregisterBattery() {
        unregisterReceiver(batteryReceiver);
    }

    void unregisterGsmSignal() {
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(gsmSignalListener, PhoneStateListener.LISTEN_NONE);
    }

    void unregisterWifi() {
        unregisterReceiver(wifiReceiver);
    }
}
