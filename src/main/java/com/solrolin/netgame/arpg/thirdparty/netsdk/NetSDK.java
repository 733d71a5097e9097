/*
 * Wraps the Norvofen union SDK in a lazily created singleton that the game's plugin layer calls for
 * init, login, payment, role reporting, extensions and activity lifecycle forwarding.
 * Configuration is merged from a bundled JSON asset and the cha.pro properties asset on the first
 * getInstance, so GameApplication.instance must exist by then. Every SDK result goes to the single
 * listener. The listener reshapes it into a code, info and data JSON string, reacts to some codes
 * (init flags, toolbar, login cache, app exit) and always queues it to PluginMsg under
 * OnReciveSDKData. initAct or onCreate must supply the Activity before any call that uses gameCtx
 * or gameAct, and payment may pass through PayLoadActivity when a payload.pro asset exists.
 */
package com.solrolin.netgame.arpg.thirdparty.netsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.widget.Toast;

import com.solrolin.netgame.arpg.main.GameApplication;
import com.solrolin.netgame.arpg.plugin.PluginMsg;
import com.solrolin.netgame.arpg.plugin.UnityPlugin;
import com.solrolin.netgame.arpg.util.CommonUtil;
import com.norvofen.union.Norvofen;
import com.norvofen.union.NorvofenListener;
import com.norvofen.union.extend.util.Logger;
import com.norvofen.union.extend.util.ResUtil;
import com.norvofen.union.extend.util.UTDid;
import com.norvofen.union.util.PropertyUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 包裹游戏的类
 */
public class NetSDK {

    /**
     * Single shared instance, created and configured by getInstance and never reset in this class.
     */
    private static NetSDK instance = null;
    /**
     * Keys under which parseConfig stores the values read from cha.pro; getChannelId and getGameId
     * parse these entries.
     */
    public static final String Key_GameId = "gameId";
    public static final String Key_ChannelId = "channelId";
    /**
     * Both fields are only ever assigned from an Activity (in initAct and onCreate), which is what
     * allows showDebugToast to cast gameCtx to Activity.
     */
    Context gameCtx;
    Activity gameAct;
    //标记是否使用了SDK中的登录逻辑
    private boolean isUseNORVOFEN = false;
    /**
     * isUseNORVOFEN and isAutoLogin are read from SDK config in onCreate right after init is
     * requested; before that both stay false.
     */
    private boolean isAutoLogin = false;
    /**
     * isInitOk becomes true on result code 100 and stops later onCreate calls from initialising
     * again. isDoInit is true while an init call waits for its 100 or 101 result, so a second
     * onCreate in that window does nothing.
     */
    private boolean isInitOk = false;
    private boolean isDoInit = false;

    //作为SDK扩展包的入口类，需要读取配置文件
    private Map<String, String> sdkConfig = new HashMap<>();

    /**
     * Set by initAct; showDebugToast shows nothing unless it is true.
     */
    boolean isDebug = false;
    /**
     * userLoginCache comes from use_sdklogin_cache in initAct. With it on, formLoginFunc records
     * that login() started the current SDK login, and loginResultCache holds a login result that
     * arrived without such a call, for the next login() to hand out.
     */
    boolean userLoginCache = false;
    private boolean formLoginFunc = false;
    private String loginResultCache = null;

    /**
     * Returns true only when the payload.pro asset opens and loads, after copying its title,
     * content, jumpDelay and finshDelay properties into PayLoadActivity's static settings with the
     * defaults shown. A missing asset throws IOException and yields false, so pay goes straight to
     * gotoPay.
     */
    private boolean checkNeedPayload() {
        try {
            InputStream is = gameCtx.getAssets().open("payload.pro");
            if (is != null) {
                Properties pro = new Properties();
                pro.load(is);
                PayLoadActivity.setTitle(pro.getProperty("title", ""));
                PayLoadActivity.setContent(pro.getProperty("content", "请稍后..."));
                // A non-numeric delay throws NumberFormatException, which this method does not
                // catch, so it propagates to pay's caller.
                PayLoadActivity.setJumpDelay(Long.parseLong(pro.getProperty("jumpDelay", "1000")));
                PayLoadActivity.setFinishDelay(Long.parseLong(pro.getProperty("finshDelay", "10000")));
                is.close();
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Creates the instance lazily and loads configuration only once; later calls return the same
     * object, so appendConfig entries and all fields persist for the process.
     */
    public static NetSDK getInstance() {
        if (instance == null) {
            instance = new NetSDK();
            instance.parseConfig();
        }
        return instance;
    }

    /**
     * Adds or overwrites an entry, including one loaded by parseConfig; getChannelId, getGameId
     * and getSDKConfig see the new value.
     */
    public void appendConfig(final String key, final String value) {
        sdkConfig.put(key, value);
    }

    /**
     * Receives every SDK result as JSON text with code, info and optional data. data is turned
     * into a string: an object's JSON text, otherwise the raw value's text, or empty. Any
     * exception, such as a missing code or info, is printed and the message is dropped.
     */
    NorvofenListener listener = new NorvofenListener() {
        @Override
        public void onCallBack(String s) {
            try {
                JSONObject result = new JSONObject(s);
                int code = result.getInt("code");
                String info = result.getString("info");
                JSONObject data = result.optJSONObject("data");
                String dataStr = result.optString("data", "");
                JSONObject callResult = new JSONObject();
                callResult.put("code", code);
                callResult.put("info", info);
                callResult.put("data", data != null ? data.toString() : dataStr);
                // Codes 100 and 101 end a pending init, and only 100 marks success. 110 is treated
                // as a login result, 120 hides the toolbar, and 130 and 133 end the app through
                // UnityPlugin. The remaining codes only toast in debug builds or pass straight
                // through.
                switch (code) {
                    case 100:
                        CommonUtil.showToast("SDK初始化成功!");
                        isInitOk = true;
                        isDoInit = false;
                        break;
                    case 101:
                        CommonUtil.showToast("SDK初始化失败!");
                        isDoInit = false;
                        break;
                    case 110:
                        showDebugToast(info);

                        showFloat();

                        // The content fields are joined with double underscores in a fixed order.
                        // For example, token abc, uid 42, channelId 7 and no user_type give
                        // abc__42__7__1__ followed by reg_date or its default. datas keeps the
                        // whole object.
                        JSONObject dataObj = data.optJSONObject("content");
                        String resultInfo = dataObj.optString("token") + "__" + dataObj.optString("uid") + "__" + getChannelIdStr() + "__" + dataObj.optString("user_type", "1") + "__" + dataObj.optString("reg_date", "1999-01-01 00:00:01");
                        callResult.put("data", resultInfo);
                        callResult.put("datas", dataObj);

                        //登录添加标记位
                        if (userLoginCache) {
                            if (!formLoginFunc) {
                                loginResultCache = callResult.toString();
                            } else {
                                formLoginFunc = false;
                                loginResultCache = null;
                            }
                        }
                        break;
                    case 111:
                        showDebugToast(info);
                        break;
                    case 112:
                        showDebugToast(info);
                        break;
                    case 120:
                        hideFloat();
                        break;
                    case 130:
                        UnityPlugin.finishApplication();
                        break;
                    case 133:
                        UnityPlugin.exitApplication();
                        break;
                    case 140:
                        showDebugToast(info);
                        break;
                    case 141:
                        showDebugToast(info);
                        break;
                    case 142:
                        showDebugToast(info);
                        break;
                    case 143:
                        showDebugToast(info);
                        break;
                    default:
                        break;
                }
                // Every code, handled or not, is forwarded to the game under the same message
                // name.
                PluginMsg.getInstance().pushMessage("OnReciveSDKData", callResult.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 内部回调接口
     *
     * @param code
     * @param info
     * @param data
     */
    public void callbakInternal(final int code, final String info, String data) {
        // data is inserted raw, so it must already be JSON text; null or empty becomes an empty
        // object. For example, code 1000, info share2wx and data 0 yield
        // {"code":1000,"info":"share2wx","data":0}. The listener then finds no data object, sets
        // data to the text 0, reaches the default case and pushes the message.
        if (data == null || data.equals(""))
            data = "{}";
        StringBuffer buffer = new StringBuffer();
        buffer.append("{");
        buffer.append("\"code\":").append(code);
        buffer.append(",").append("\"info\":\"").append(info).append("\"");
        buffer.append(",").append("\"data\":").append(data);
        buffer.append("}");

        //包装层转换结果格式化兼容之前的NETSDK的消息
        if (listener != null)
            listener.onCallBack(buffer.toString());
    }

    /**
     * Parses the channelId entry; a missing (null) or non-numeric value throws inside the try and
     * gives 0.
     */
    public int getChannelId() {
        int id = 0;

        try {
            id = Integer.parseInt(sdkConfig.get(Key_ChannelId));
        } catch (Exception e) {
        }
        return id;
    }

    /**
     * Returns the raw entry, which is null when neither config source set channelId.
     */
    public String getChannelIdStr() {
        return sdkConfig.get(Key_ChannelId);
    }

    public String getConfig() {
        return Norvofen.getInstance().getConfig(gameCtx, null, null);
    }

    /**
     * Uses the same rule as getChannelId: an absent or non-numeric gameId gives 0.
     */
    public int getGameId() {
        int id = 0;
        try {
            id = Integer.parseInt(sdkConfig.get(Key_GameId));
        } catch (Exception e) {
        }
        return id;
    }

    /**
     * Returns an empty string for absent keys, but a key present with a null value (possible after
     * parseConfig) still returns null.
     */
    public String getSDKConfig(String key) {
        String result = "";
        if (sdkConfig.containsKey(key)) {
            result = sdkConfig.get(key);
        }
        return result;
    }

    /**
     * 调起支付
     */
    public void gotoPay(String payInfoStr) {

        // Maps the game's JSON field names onto the SDK's pay keys. Each missing field becomes an
        // empty string through optString, and an empty partyName becomes 无. If the JSON does not
        // parse, pay is still called with whatever the map holds at that point.
        Map<String, String> payInfo = new HashMap<>();

        try {
            JSONObject payInfoJson = new JSONObject(payInfoStr);
            payInfo.put("LtJoyId", payInfoJson.optString("LtJoyId"));
            payInfo.put("LtAppId", payInfoJson.optString("LtAppId"));
            payInfo.put("LtInstantId", payInfoJson.optString("serverId"));//LtInstantId = serverId
            payInfo.put("LtInstantAlias", payInfoJson.optString("serverName"));//LtInstantAlias = serverName
            payInfo.put("AppName", gameCtx.getString(ResUtil.getStringIdByName("app_name", gameCtx)));
            payInfo.put("RoleId", payInfoJson.optString("roleId"));
            payInfo.put("RoleName", payInfoJson.optString("roleName"));
            payInfo.put("RoleLevel", payInfoJson.optString("roleLevel"));
            payInfo.put("RoleVipLevel", payInfoJson.optString("vipLevel"));
            payInfo.put("RoleFighting", payInfoJson.optString("fightPower"));
            payInfo.put("RoleBalance", payInfoJson.optString("balance"));
            String partyName = payInfoJson.optString("partyName", "");
            if (partyName.isEmpty()) {
                payInfo.put("RolePartyName", "无");
            } else {
                payInfo.put("RolePartyName", partyName);
            }
            payInfo.put("ProductId", payInfoJson.optString("payId"));
            payInfo.put("ProductName", payInfoJson.optString("productName"));
            payInfo.put("ProductDescript", payInfoJson.optString("productDesc"));
            payInfo.put("ProductIcon", payInfoJson.optString("productIcon"));
            payInfo.put("MoneyAmount", payInfoJson.optString("price"));
            payInfo.put("LtReserve", payInfoJson.optString("LtReserve"));
            payInfo.put("AppExt1", payInfoJson.optString("AppExt1"));
            payInfo.put("AppExt2", payInfoJson.optString("AppExt2"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Norvofen.getInstance().pay(payInfo);
    }

    public void hideFloat() {
        Norvofen.getInstance().hideToolbar();
    }

    /**
     * 记录游戏Activity并读取登录缓存开关
     *
     * @param context
     */
    public void initAct(Activity context, boolean isDebugVersion) {
        // Only the exact value true turns the login cache on. A null context leaves gameCtx and
        // gameAct as they were.
        String useSDKLoginCache = PropertyUtil.getConfig(context, "use_sdklogin_cache", "false");
        userLoginCache = useSDKLoginCache.equals("true");
        this.isDebug = isDebugVersion;
        if (context != null) {
            gameCtx = context;
            gameAct = context;
        }
    }

    public boolean isAutoLogin() {
        return isAutoLogin;
    }

    public boolean isUseNORVOFEN() {
        return isUseNORVOFEN;
    }

    /**
     * 调起登录
     */
    public void login() {
        //检测PluginMsg中是否已经有SDK的消息了，如果有就不需要重复通知
        if (PluginMsg.getInstance().checkHasNetSDkMsg()) {
            // Nothing is started when PluginMsg already holds an SDK message, and the login cache
            // is left untouched.
            Logger.i("msg pool had sdk msg skip login!");
        } else {
            //如果支持登录缓存，检测缓存数据是否存在
            if (userLoginCache) {
                // A cached result is pushed as if a fresh login had answered, and the SDK login is
                // skipped. The cache is emptied so each result is used only once.
                if (loginResultCache != null) {
                    PluginMsg.getInstance().pushMessage("OnReciveSDKData", loginResultCache);
                    formLoginFunc = false;
                    loginResultCache = null;
                    Logger.i("use sdk login cache, skip login() func call!");
                    return;
                }
                //如果缓存登录开关开启但是缓存数据为null，继续逻辑，同时将标志位设置成已经调用
                formLoginFunc = true;
                loginResultCache = null;
            }
            // With the cache on, the result of this call reaches the listener while formLoginFunc
            // is true, so it is not cached.
            Norvofen.getInstance().login();
        }
    }

    public void logout() {
        Norvofen.getInstance().logout();
    }

    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        Norvofen.getInstance().activityResult(requestCode, resultCode, data);
    }

    public void onCreate(Activity context) {
        // Runs init at most once at a time and never again after a success. After a 101 failure
        // isDoInit is cleared, so the next onCreate retries.
        if (!isDoInit) {
            if (context != null) {
                gameCtx = context;
                gameAct = context;
            }

            if (gameCtx == null) {
                Logger.d("gameCtx is null.");
            }

            if (!isInitOk) {
                isDoInit = true;
                // init receives the context argument itself, while the config reads below use
                // gameCtx, which may come from an earlier initAct when context is null.
                Norvofen.getInstance().init(context, listener, true, true);
                isUseNORVOFEN = Boolean.parseBoolean(Norvofen.getInstance().getConfig(gameCtx, "lt_usejoymenglogin", "false"));
                // When the config lacks them, the SDK login flag defaults to false and platform
                // auto login defaults to true.
                isAutoLogin = Boolean.parseBoolean(Norvofen.getInstance().getConfig(gameCtx, "lt_platformautologin", "true"));
            }
        }
    }

    public void onDestroy(Context context) {
        Norvofen.getInstance().destroy();
    }

    public void onNewIntent(Context context, Intent intent) {
        Norvofen.getInstance().newIntent(intent);
    }

    public void onPause(Context context) {
        Norvofen.getInstance().pause();
    }

    public void onRestart(Context context) {
        Norvofen.getInstance().restart();
    }

    public void onResume(Context context) {
        // Throws ClassCastException unless context is an Activity.
        Norvofen.getInstance().resume((Activity) context);
    }

    public void onStart(Context context) {
        Norvofen.getInstance().start();
    }

    public void onStop(Context context) {
        Norvofen.getInstance().stop();
    }

    /**
     * Loads every top-level entry of the JSON asset as a string, then lets cha.pro override
     * channelId and gameId. Each step has its own try, so a missing or broken JSON asset does not
     * stop cha.pro from being read, and the reverse.
     */
    void parseConfig() {
        AssetManager am = GameApplication.instance.getAssets();
        try {
            final String fileName = "bin/Data/Raw/ltplugin/netsdk_config_android.json";

            InputStream is = am.open(fileName);

            // The buffer is sized from available() and filled by a single read before it is
            // decoded as UTF-8.
            byte[] buffer = new byte[is.available()];

            is.read(buffer);
            is.close();
            JSONObject configJsonObj = new JSONObject(new String(buffer, "UTF-8"));
            Iterator<String> keys = configJsonObj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = configJsonObj.getString(key);
                sdkConfig.put(key, value);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            InputStream is = am.open("cha.pro");
            if (is != null) {
                Properties pro = new Properties();
                if (pro != null) {
                    pro.load(is);
                    // A property absent from cha.pro stores null, which getChannelId and getGameId
                    // turn into 0 and getSDKConfig returns as null.
                    sdkConfig.put(Key_ChannelId, pro.getProperty(Key_ChannelId));
                    sdkConfig.put(Key_GameId, pro.getProperty(Key_GameId));
                }
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 针对填写PayInfo的处理
     *
     * @param payInfo
     */
    public void pay(String payInfo) {

        // When payload.pro exists, payment goes through PayLoadActivity, which calls gotoPay after
        // its jump delay. payInfo is stored in its static field right after the start request, and
        // the activity reads it only when that delay ends.
        if (checkNeedPayload()) {
            Intent intent = new Intent(gameCtx, PayLoadActivity.class);
            gameCtx.startActivity(intent);
            PayLoadActivity.setPayInfo(payInfo);
        } else {
            gotoPay(payInfo);
        }
    }

    public void quit() {
        Norvofen.getInstance().quit();
    }

    /**
     * 进行扩展功能
     *
     * @param action 功能
     * @param params 参数
     */
    public void runExtension(String action, String params) {
        Norvofen.getInstance().extension(action, params);
    }

    /**
     * 内建额外功能函数
     */
    public void runExtensionInternal(String action, String params) {
        // Only share2wx is handled; any other action does nothing and sends no callback.
        switch (action) {
            case "share2wx":
                NetSDKExtInternal.share2WX(params);
                break;
        }
    }

    /**
     * 针对登录角色信息的处理
     */
    public void setLoginInfo(String playerInfo) {
        // LtAppId comes from SDK config (0 if absent) and AppName from resources, so both are set
        // before parsing. If playerInfo fails to parse, the SDK gets these two plus any fields
        // filled before the failure.
        Map<String, String> roleInfo = new HashMap<>();

        roleInfo.put("LtAppId", Norvofen.getInstance().getConfig(gameCtx, "lt_appid", "0"));
        roleInfo.put("AppName", gameCtx.getString(ResUtil.getStringIdByName("app_name", gameCtx)));

        try {
            JSONObject playerInfoJson = new JSONObject(playerInfo);
            roleInfo.put("LtInstantId", playerInfoJson.optString("serverId"));//LtInstantId = serverId
            roleInfo.put("LtInstantAlias", playerInfoJson.optString("serverName"));//LtInstantAlias = serverName
            roleInfo.put("RoleId", playerInfoJson.optString("roleId"));
            roleInfo.put("RoleLevel", playerInfoJson.optString("roleLevel"));
            roleInfo.put("RoleVipLevel", playerInfoJson.optString("vipLevel"));
            roleInfo.put("RoleName", playerInfoJson.optString("roleName"));
            roleInfo.put("RoleFighting", playerInfoJson.optString("fightPower", "0"));
            // Missing fields get the defaults shown, for example 0 for fightPower and balance and
            // 无 for party and profession. partyId fills both RolePartyId (default 无) and partyId
            // (default 0).
            roleInfo.put("RolePartyId", playerInfoJson.optString("partyId", "无"));
            String partyName = playerInfoJson.optString("partyName", "");
            if (partyName.isEmpty()) {
                roleInfo.put("RolePartyName", "无");
            } else {
                roleInfo.put("RolePartyName", partyName);
            }

            roleInfo.put("sceneType", playerInfoJson.optString("sceneType"));
            roleInfo.put("roleCTime", playerInfoJson.optString("roleCTime"));
            roleInfo.put("RoleBalance", playerInfoJson.optString("balance", "0"));
            roleInfo.put("professionId", playerInfoJson.optString("job", "0"));
            roleInfo.put("profession", playerInfoJson.optString("profession", "无"));
            roleInfo.put("gender", playerInfoJson.optString("gender", "无"));
            roleInfo.put("partyId", playerInfoJson.optString("partyId", "0"));
            roleInfo.put("friendlist", playerInfoJson.optString("friendlist", "无"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Norvofen.getInstance().setCommon(roleInfo);
    }

    /**
     * Posts the toast to the UI thread so it can be shown from whatever thread the listener runs
     * on. It is silent unless the debug flag is set and a context exists.
     */
    void showDebugToast(final String msg) {
        if (isDebug && gameCtx != null) {
            ((Activity) gameCtx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(gameCtx, msg, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    public void showFloat() {
        Norvofen.getInstance().showToolbar();
    }

    public void switchAccount() {
        Norvofen.getInstance().switchAccount();
    }

    /**
     * Both variants return the same UTDid value; the context argument is not read.
     */
    public String testGetUUID(Context act) {
        return UTDid.getUuid();
    }

    public String testGetUuid() {
        return UTDid.getUuid();
    }
}
