/*
 * Provides static entry points that Unity calls to reach Android and the NetSDK/Norvofen layers.
 * Almost every method works through UnityPlayer.currentActivity, so that activity must exist when
 * they run. Calls that touch UI go through runOnUiThread. The methods cover device and network
 * info, memory, clipboard, brightness, permissions, preferences, assets, push setup and app exit
 * or restart. SDK actions such as login, pay and role info are forwarded to NetSDK. Replies to
 * Unity are queued in PluginMsg and only reach Unity when Unity calls dispatchMessage.
 */
package com.solrolin.netgame.arpg.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.PushService;
import com.solrolin.netgame.arpg.main.receiver.BatteryReceiver;
import com.solrolin.netgame.arpg.main.receiver.ChangeBrightness;
import com.solrolin.netgame.arpg.main.receiver.GsmSignalStrListener;
import com.solrolin.netgame.arpg.thirdparty.avatar.AvatarUtils;
import com.solrolin.netgame.arpg.thirdparty.getui.GetuiIntentService;
import com.solrolin.netgame.arpg.thirdparty.netsdk.NetSDK;
import com.solrolin.netgame.arpg.util.CommonUtil;
import com.solrolin.netgame.arpg.util.IL2CppHook;
import com.solrolin.netgame.arpg.util.WifiSignalStrUtil;
import com.norvofen.union.Norvofen;
import com.norvofen.union.extend.permission.PermissionUtil;
import com.norvofen.union.extend.util.Logger;
import com.norvofen.union.extend.util.ResUtil;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;

public class UnityPlugin {
    final public static int KEY_INIT = 20006;
    final public static int KEY_SUBMITDATA = 20004;
    final public static int KEY_LOGIN = 20000;
    final public static int KEY_CREATEROLE = 20003;
    final public static int KEY_CHARGE = 20008;
    final public static int KEY_UPGRADEROLEINFO = 20007;
    final public static int KEY_LOGOUT = 20001;
    final public static int KEY_CHANGEACCOUNT = 20002;
    final public static int KEY_SHARETOWX = 20009;

    /**
     * Both saveShareValue and getShareValue use this preferences file name, so renaming it hides
     * every value stored under the old name.
     */
    public static String PreferenceName = "joygame_arpg";

    public static boolean autoShowSDKLogin() {
        return NetSDK.getInstance().isAutoLogin();
    }

    /*
     * 发送消息
     */
    public static void dispatchMessage() {
        // Unity must call this, usually once per frame or tick, or queued SDK callbacks never
        // arrive.
        PluginMsg.getInstance().dispatchMessage();
    }

    /**
     * 结束这个进程
     */
    public static void exitApplication() {
        Logger.d("exitApplication");

        // Without a current activity the method does nothing. The dialog has to be built on the UI
        // thread. "No" only dismisses it, and "Yes" calls finishApplication.
        if (UnityPlayer.currentActivity != null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    new AlertDialog.Builder(UnityPlayer.currentActivity)
                            .setTitle(ResUtil.getStringWithUnityContext("netgame_string_exit_tip"))
                            .setNegativeButton(ResUtil.getStringWithUnityContext("netgame_string_exit_no"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(ResUtil.getStringWithUnityContext("netgame_string_exit_yes"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finishApplication();
                                }
                            }).create()
                            .show();
                }
            });
        }
    }

    public static void finishApplication() {
        Logger.d("finishApplication");

        if (UnityPlayer.currentActivity != null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    UnityPlayer.currentActivity.finish();
                    // The process is killed right after finish, so static state such as the
                    // PluginMsg queue and the cached totalMemory doesn't carry over.
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
        }
    }

    /**
     * 重启游戏
     */
    public static void restartApplication() {
        Logger.d("restartApplication");

        // Unlike exitApplication, this doesn't check for a null activity, so a current activity is
        // required. A worker thread starts the app's own launch intent and kills the process,
        // while the UI thread finishes the current activity.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                new Thread() {
                    @Override
                    public void run() {
                        String pkname = UnityPlugin.getPackageName();
                        Context ctx = UnityPlayer.currentActivity.getBaseContext();
                        Intent i = ctx.getPackageManager().getLaunchIntentForPackage(pkname);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        UnityPlayer.currentActivity.startActivity(i);
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }.start();
                UnityPlayer.currentActivity.finish();
            }
        });
    }

    /**
     * Builds an identifier by hashing three parts: the Norvofen UUID, a 15-character device string
     * and the secure ANDROID_ID. The result is formatted as 32 uppercase hex characters.
     */
    public static String getAndroidID() {
        String imei = getIMEI();
        StringBuilder deviceid = new StringBuilder();

        // The string is a fixed prefix followed by one digit per Build field, each digit being the
        // field's length mod 10. For example, BRAND "samsung" has length 7, giving '7'.
        deviceid.append("35");
        deviceid.append(Build.BOARD.length() % 10);
        deviceid.append(Build.BRAND.length() % 10);
        deviceid.append(Build.CPU_ABI.length() % 10);
        deviceid.append(Build.DEVICE.length() % 10);
        deviceid.append(Build.DISPLAY.length() % 10);
        deviceid.append(Build.HOST.length() % 10);
        deviceid.append(Build.ID.length() % 10);
        deviceid.append(Build.MANUFACTURER.length() % 10);
        deviceid.append(Build.MODEL.length() % 10);
        deviceid.append(Build.PRODUCT.length() % 10);
        deviceid.append(Build.TAGS.length() % 10);
        deviceid.append(Build.TYPE.length() % 10);
        deviceid.append(Build.USER.length() % 10); //13 digits

        // The parts must stay in this order, UUID then device digits then ANDROID_ID, or the hash
        // changes for every device.
        imei += deviceid.toString() + Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        md.update(imei.getBytes(), 0, imei.length());
        byte[] digest = md.digest();

        String imeistr = "";
        // Each digest byte becomes two hex characters. For example, byte 0x0A gives "a", which
        // gets a leading "0" to make "0a", and the final toUpperCase turns it into "0A".
        for (int i = 0; i < digest.length; ++i) {
            int num = digest[i] & 0xFF;
            if (num <= 0x0F)
                imeistr += "0";
            imeistr += Integer.toHexString(num);
        }
        return imeistr.toUpperCase();
    }

    /**
     * Returns "NONE", "WIFI", "_2G", "_3G" or "_4G". getSignalStr depends on these exact strings.
     */
    public static String getCurrentNetType() {
        if (UnityPlayer.currentActivity == null) {
            return "NONE";
        }

        // "_4G" is the starting value, so any active network that is neither Wi-Fi nor mobile is
        // also reported as "_4G".
        String type = "_4G";
        ConnectivityManager connMgr = (ConnectivityManager) UnityPlayer.currentActivity.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (connMgr != null) {
            networkInfo = connMgr.getActiveNetworkInfo();
        }
        if (networkInfo == null) {
            type = "NONE";
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            type = "WIFI";
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            switch (networkInfo.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    type = "_3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    type = "_2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    type = "_4G";
                    break;
                // Mobile subtypes not listed above keep the "_4G" default.
                default:
                    break;
            }
        }

        return type;
    }

    /**
     * Expects a JSON array of at least five strings, in this order: chooser title, subject, text,
     * image path, description. If the array is shorter, getString throws and nothing is shared.
     */
    public static void shareMsg(String jsonString) {
        try {
            JSONArray array = new JSONArray(jsonString);
            String title = array.getString(0);
            String subject = array.getString(1);
            String mailText = array.getString(2);
            String imageLocation = array.getString(3);
            String description = array.getString(4);
            Intent intent = new Intent(Intent.ACTION_SEND);
            // An empty path shares plain text. A non-empty path that is not an existing file
            // leaves the intent with no type and no stream.
            if (imageLocation == null || imageLocation.equals("")) {
                intent.setType("text/plain"); // 纯文本
            } else {
                File f = new File(imageLocation);
                if (f != null && f.exists() && f.isFile()) {
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                }
            }

            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra("Kdescription", description);
            intent.putExtra(Intent.EXTRA_TEXT, mailText);
            // The activity is started with the NEW_TASK flag set, the usual way to launch it from
            // a context that is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            UnityPlayer.currentActivity.startActivity(Intent.createChooser(intent, title));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取SDCard路径的方法
     */
    public static String getSDCardPath() {
        // 判断sd卡是否存在
        boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState());
        // 获取SD卡根目录
        String sdCardPath = "";
        // An empty string comes back when external storage is not mounted, so callers must treat
        // "" as "no SD card".
        if (sdCardExist) {
            sdCardPath = Environment.getExternalStorageDirectory()
                    .getPath();
        }
        return sdCardPath;
    }

    /**
     * 获取当前已使用的内存
     *
     * @return long
     */
    static long totalMemory = 0;

    /**
     * Returns total RAM minus currently available RAM, in bytes. For example, a total of
     * 4,000,000,000 and 1,500,000,000 available gives 2,500,000,000 in use.
     */
    public static long getCurUseMemorySize() {
        if (totalMemory == 0) {
            totalMemory = getSubMemoryLine();
        }
        long availMemory = 0;
        ActivityManager am = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        availMemory = mi.availMem;

        Logger.d("手机总内存：" + totalMemory + "  当前可用内存：" + mi.availMem);
        return totalMemory - availMemory;
    }

    public static long getSubMemoryLine() {
        long nMemSize = 0;
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader reader = new BufferedReader(fr, 2048);
            String firstLine = reader.readLine();
            // Only the first line of /proc/meminfo is read, and it is expected to carry the
            // "MemTotal:" entry.
            String memTotalLine = firstLine.substring(firstLine.indexOf("MemTotal:"));
            reader.close();
            // All non-digits are stripped, so "MemTotal:  3891212 kB" becomes 3891212. That value
            // is in kB, and multiplying by 1024L gives bytes in long arithmetic so large totals
            // don't overflow int.
            nMemSize = Integer.parseInt(memTotalLine.replaceAll("\\D+", "")) * 1024L;
            Logger.d("getSubMemoryLine:" + nMemSize);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return nMemSize;
    }

    public static String getPrivateDataPath(String path) {
        return CommonUtil.getPrivateDataPath(path);
    }

    public static int getCameraNum() {
        return Camera.getNumberOfCameras();
    }

    public static void showToast(final String text) {
        CommonUtil.showToast(text);
    }

    /**
     * The buffer size comes from available(), and the file is read with a single read call. On an
     * IOException the method returns null.
     */
    public static byte[] readAssetFile(String file) {
        byte[] data = null;

        try {
            InputStream in = UnityPlayer.currentActivity.getAssets().open(file);
            int size = in.available();
            data = new byte[size];
            in.read(data);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return data;
    }

    public static String getPhoneModel() {
        return Build.BRAND + "_" + Build.MODEL;
    }

    public static boolean judgmentPermission(String permission) {
        return PermissionUtil.getInstance().judgmentPermission(permission);
    }

    /**
     * Checks the grant through PackageManager against this app's own package name, unlike
     * judgmentPermission, which goes through PermissionUtil.
     */
    public static boolean isHasSomePermission(String permissions) {
        PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
        return PackageManager.PERMISSION_GRANTED ==
                pm.checkPermission(permissions, getPackageName());
    }

    /**
     * Reports false without the camera permission. Otherwise it opens the camera and writes its
     * parameters back unchanged; any exception there counts as unusable. Any opened camera is
     * always released so other code can open it afterwards.
     */
    public static boolean isCameraCanUse() {
        boolean canUse = true;
        if (!isHasSomePermission(android.Manifest.permission.CAMERA)) {
            return false;
        }
        Camera camera = null;
        try {
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            camera.setParameters(parameters);
        } catch (Exception e) {
            canUse = false;
        }
        if (camera != null) {
            camera.release();
            camera = null;
        }
        return canUse;
    }

    public static void requestPermission(String permission) {
        PermissionUtil.getInstance().askForPermission(null, null, permission);
    }

    public static void installApk(String path) {
        PermissionUtil.getInstance().askForInstallApk(path);
    }

    public static void copyTextToClipboard(final String text) {
        // The clipboard write is posted to the UI thread, so it completes later than this call
        // returns.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                ClipboardManager myClipboard = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(
                        Context.CLIPBOARD_SERVICE);
                ClipData myClip = ClipData.newPlainText("data", text);
                myClipboard.setPrimaryClip(myClip);
            }
        });
    }

    /**
     * Returns null when there is no clipboard service, the clipboard is empty, the content is not
     * plain text, or an exception occurs. Only the first item of the clip is read.
     */
    public static String getTextFromClipboard() {
        String textString = null;
        try {
            ClipboardManager myClipboard = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(
                    Context.CLIPBOARD_SERVICE);
            if (myClipboard == null) {
                return null;
            }
            if (!myClipboard.hasPrimaryClip()) {
                return null;
            }

            if (myClipboard.getPrimaryClipDescription().hasMimeType(
                    ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                ClipData clip = myClipboard.getPrimaryClip();
                ClipData.Item item = clip.getItemAt(0);
                textString = item.getText().toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return textString;
    }

    public static void startAutoBrightness() {
        Activity activity = UnityPlayer.currentActivity;
        // This writes a global system setting, which on Android requires the WRITE_SETTINGS
        // permission. stopAutoBrightness undoes it by writing the manual mode.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

    public static void stopAutoBrightness() {
        Activity activity = UnityPlayer.currentActivity;
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    /**
     * If the setting is missing, this reports false, meaning manual mode.
     */
    public static boolean isAutoBrightness() {
        ContentResolver contentResolver = UnityPlayer.currentActivity.getContentResolver();
        boolean autoBrightness = false;
        try {
            autoBrightness = Settings.System.getInt(contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS_MODE) ==
                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return autoBrightness;
    }

    /**
     * Reads the system-wide brightness value. It returns 0 if the read fails, so 0 can't be told
     * apart from an error.
     */
    public static int getScreenBrightness() {
        Activity activity = UnityPlayer.currentActivity;
        ContentResolver contentResolver = activity.getContentResolver();
        int defVal = 0;
        try {
            defVal = Settings.System.getInt(contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return defVal;
    }

    public static void saveBrightness(int brightness) {
        ContentResolver contentResolver = UnityPlayer.currentActivity.getContentResolver();
        Uri uri = Settings.System
                .getUriFor(Settings.System.SCREEN_BRIGHTNESS);
        Settings.System.putInt(contentResolver,
                Settings.System.SCREEN_BRIGHTNESS, brightness);
        // Observers of the brightness URI are told explicitly that the value changed.
        contentResolver.notifyChange(uri, null);
    }

    /**
     * Unlike saveBrightness, this doesn't write the system setting. It hands the value to
     * ChangeBrightness, which runs on the UI thread, and the field must be set before the runnable
     * is posted.
     */
    public static void setBrightness(int brightness) {
        Logger.d("设置亮度" + brightness);
        Activity activity = UnityPlayer.currentActivity;
        ChangeBrightness changeBrightness = new ChangeBrightness();
        changeBrightness.brightness = brightness;
        activity.runOnUiThread(changeBrightness);
    }

    @SuppressLint("HardwareIds")
    public static String getIMEI() {
        // Returns the Norvofen UUID rather than a telephony IMEI. getAndroidID hashes this value.
        return Norvofen.getInstance().getUuid();
    }

    public static String getPhoneMsg() {
        return Build.BRAND + "_" + Build.MODEL +
                "_SDK-" + Build.VERSION.SDK_INT;
    }

    /**
     * Mobile types scale GsmSignalStrListener.curSignalStr by 6/100 and cap the result at 4. For
     * example, 50 gives 3.0, so 3, and 80 gives 4.8, which is capped to 4. Wi-Fi uses
     * WifiSignalStrUtil's value as is, and any other type gives 0.
     */
    public static int getSignalStr() {
        String type = getCurrentNetType();
        int signalStr = 0;
        if (type.equals("_2G") || type.equals("_3G") ||
                type.equals("_4G")) {
            signalStr = (int) (GsmSignalStrListener.curSignalStr / 100f * 6);
            if (signalStr > 4) {
                signalStr = 4;
            }
        } else if (type.equals("WIFI")) {
            signalStr = WifiSignalStrUtil.getWifiSignalStr();
        }

        return signalStr;
    }

    public static void registerXGPush() {
        // Only logs.
        Logger.d("registerXGPush");
    }

    public static void initGeTuiSDK() {
        Logger.d("initGeTuiSDK");

        // Both calls use the application context rather than the activity. initialize runs before
        // the intent service is registered.
        PushManager.getInstance().initialize(UnityPlayer.currentActivity.getApplicationContext(), PushService.class);
        PushManager.getInstance().registerPushIntentService(UnityPlayer.currentActivity.getApplicationContext(), GetuiIntentService.class);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host activity must forward its onActivityResult here, or avatar selection results
        // never reach AvatarUtils.
        AvatarUtils.onActivityResult(requestCode, resultCode, data);
    }

    public static void openAvatarSelect() {
        AvatarUtils.showAvatarSelect();
    }

    /**
     * Returns true when the asset opens and false when open throws an IOException. The stream is
     * closed unread.
     */
    public static boolean checkAssetFileExit(String path) {
        boolean exists = false;
        try {
            AssetManager assetManager = UnityPlayer.currentActivity.getAssets();
            assetManager.open(path).close();
            exists = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return exists;
    }

    public static int getCurBattery() {
        // Returns the last value BatteryReceiver stored, which stays at its initial value until
        // that receiver has run.
        return BatteryReceiver.curBattery;
    }

    public static void saveShareValue(String key, String value) {
        try {
            // commit writes synchronously, so the value can be read back with getShareValue right
            // away. Exceptions are only printed.
            UnityPlayer.currentActivity.getSharedPreferences(PreferenceName, Context.MODE_PRIVATE).edit().putString(
                    key, value).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" both for a missing key and on any error, so a stored empty value can't be told
     * apart from a missing one.
     */
    public static String getShareValue(String key) {
        String ret = "";
        try {
            SharedPreferences preferences = UnityPlayer.currentActivity.getSharedPreferences(PreferenceName,
                    Context.MODE_PRIVATE);
            ret = preferences.getString(key, "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static String getAppName(Context context) {
        String appName = "";
        try {
            // The string is looked up by the resource name "app_name" in the given context. It
            // returns "" if that lookup fails.
            int id = ResUtil.getStringIdByName("app_name", context);
            appName = context.getString(id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return appName;
    }

    public static boolean useJoymengLogin() {
        return NetSDK.getInstance().isUseNORVOFEN();
    }

    public static String getPackageName() {
        String packageName = "";
        try {
            packageName = UnityPlayer.currentActivity.getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return packageName;
    }

    public static String getVersion() {
        // Returns null when there is no current activity or the package info can't be found.
        String version = null;
        if (UnityPlayer.currentActivity != null) {
            PackageManager packageMgr = UnityPlayer.currentActivity.getPackageManager();
            String packageName = UnityPlayer.currentActivity.getPackageName();
            try {
                PackageInfo packageInfo = packageMgr.getPackageInfo(packageName, 0);
                version = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return version;
    }

    public static String getPersistentDataPath() {
        return CommonUtil.getAppDataDir();
    }

    public static void runSDKExtension(String key, String value) {
        NetSDK.getInstance().runExtension(key, value);
    }

    public static void runSDKExtensionInternal(String key, String value) {
        NetSDK.getInstance().runExtensionInternal(key, value);
    }

    public static void sdkAppendConfig(String key, String value) {
        NetSDK.getInstance().appendConfig(key, value);
    }

    public static void sdkInit() {
        // Initializes NetSDK by calling its onCreate with null.
        NetSDK.getInstance().onCreate(null);
    }

    public static void sdkLogin() {
        NetSDK.getInstance().login();

    }

    /**
     * The submit-data, create-role and upgrade-role entries all pass their message to the same
     * setLoginInfo call.
     */
    public static void sdkSubmitData(String msg) {
        NetSDK.getInstance().setLoginInfo(msg);
    }

    public static void sdkCreateRole(String msg) {
        NetSDK.getInstance().setLoginInfo(msg);

    }

    public static void sdkUpgradeRoleinfo(String msg) {
        NetSDK.getInstance().setLoginInfo(msg);

    }

    public static void sdkCharge(String msg) {
        NetSDK.getInstance().pay(msg);
    }

    public static void sdkLogout() {
        NetSDK.getInstance().logout();
    }

    public static void sdkChagneAccount() {
        NetSDK.getInstance().switchAccount();

    }

    public static void sdkQuit() {
        NetSDK.getInstance().quit();
    }

    public static boolean isIL2CppEnable() {
        // Reports the current value of IL2CppHook.enable.
        return IL2CppHook.enable;
    }
}
