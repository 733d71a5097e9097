/*
 * Stand-in for the Umeng share SDK's platform settings: keeps the WeChat app id, which the share
 * panel names when a target is picked; the key has no use without WeChat itself.
 */
package com.umeng.socialize;

public class PlatformConfig {
    static String weixinAppId = null;

    public static void setWeixin(String appId, String appKey) {
        weixinAppId = appId;
    }
}
