/*
 * Implements the share2wx extension that NetSDK.runExtensionInternal dispatches to. On the UI
 * thread of NetSDK's gameAct it parses a seven-element JSON array. It then either opens a Umeng
 * share panel for the two Weixin targets or just launches the app package named below. Each
 * outcome is reported through NetSDK.callbakInternal with info share2wx, so it reaches the game as
 * an ordinary SDK message. gameAct must have been set by initAct or onCreate before this runs.
 */
package com.solrolin.netgame.arpg.thirdparty.netsdk;

import android.content.Intent;

import com.solrolin.netgame.arpg.util.CommonUtil;
import com.norvofen.union.extend.util.Logger;
import com.norvofen.union.extend.util.ResUtil;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import org.json.JSONArray;
import org.json.JSONException;

public class NetSDKExtInternal {

    /**
     * Result codes for callbakInternal, paired with data 0, 1 and 2 for success, failure and
     * cancel. NetSDK's listener has no case for them, so they are only forwarded.
     */
    public static final int ACTION_EXT_INT_SUCCESS = 1000;
    public static final int ACTION_EXT_INT_FAIL = 1001;
    public static final int ACTION_EXT_INT_CANCEL = 1002;

    //分享到微信
    public static void share2WX(final String params) {
        NetSDK.getInstance().gameAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Expected order is text, title, url, icon, an integer, app id, app key. A
                    // missing element or a wrong type throws JSONException and reports failure.
                    JSONArray arrays = new JSONArray(params);
                    String text = arrays.getString(0);
                    String title = arrays.getString(1);
                    String url = arrays.getString(2);
                    String icon = arrays.getString(3);
                    // The value is discarded, but a fifth element that is not an integer still
                    // sends the call into the failure branch.
                    arrays.getInt(4);
                    String wx_appid = arrays.getString(5);
                    String wx_appkey = arrays.getString(6);

                    //微信参数齐全时显示分享面板，否则直接调起微信
                    if (wx_appid.trim().length() != 0 && wx_appkey.trim().length() != 0) {
                        PlatformConfig.setWeixin(wx_appid, wx_appkey);
                        ShareAction shareAction = new ShareAction(NetSDK.getInstance().gameAct).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(new UMShareListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {
                            }

                            @Override
                            public void onResult(SHARE_MEDIA share_media) {
                                NetSDK.getInstance().callbakInternal(ACTION_EXT_INT_SUCCESS, "share2wx", "0");
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                NetSDK.getInstance().callbakInternal(ACTION_EXT_INT_FAIL, "share2wx", "1");
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {
                                NetSDK.getInstance().callbakInternal(ACTION_EXT_INT_CANCEL, "share2wx", "2");
                            }
                        });

                        // Empty strings are skipped so that only the parts supplied are attached;
                        // when both url and icon are set, both are added as media.
                        if (!text.isEmpty())
                            shareAction.withText(text);
                        if (!title.isEmpty())
                            shareAction.withSubject(title);
                        if (!url.isEmpty())
                            shareAction.withMedia(new UMWeb(url));
                        if (!icon.isEmpty())
                            shareAction.withMedia(new UMImage(NetSDK.getInstance().gameAct, icon));

                        shareAction.open();
                    } else {
                        try {
                            // Any exception while launching the package reports failure and shows
                            // a localized error toast. Success here means only that the app was
                            // started, not that anything was shared.
                            Intent intent = NetSDK.getInstance().gameAct.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                            NetSDK.getInstance().gameAct.startActivity(intent);
                            NetSDK.getInstance().callbakInternal(ACTION_EXT_INT_SUCCESS, "share2wx", "0");
                        } catch (Exception e) {
                            NetSDK.getInstance().callbakInternal(ACTION_EXT_INT_FAIL, "share2wx", "1");
                            e.printStackTrace();
                            CommonUtil.showToast(ResUtil.getStringWithUnityContext("netgame_string_share_wx_error"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.d("share2wx 失败:" + params);
                    NetSDK.getInstance().callbakInternal(ACTION_EXT_INT_FAIL, "share2wx", "1");
                }
            }
        });
    }
}
