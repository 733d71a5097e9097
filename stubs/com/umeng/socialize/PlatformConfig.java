/*
 * Stand-in for the Umeng share SDK's platform settings: keeps the WeChat app id and key.
 */
package com.umeng.socialize;

public class PlatformConfig {
    static String weixinAppId = null;
    static String weixinAppKey = null;

    public static void setWeixin(String appId, String appKey) {
        weixinAppId = appId;
        weixinAppKey = appKey;
    }
}
