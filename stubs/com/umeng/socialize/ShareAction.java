/*
 * Stand-in for the Umeng share SDK's share action; WeChat itself is not reached. open() shows a
 * panel listing the display list: picking a target reports onStart then onResult for it, as a
 * share that went through would, and dismissing the panel reports onCancel.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private UMShareListener callback;
    private final List<Object> content = new ArrayList<>();

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        callback = listener;
        return this;
    }

    public ShareAction withText(String text) {
        content.add("text " + text);
        return this;
    }

    public ShareAction withSubject(String subject) {
        content.add("subject " + subject);
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        content.add(web);
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        content.add(image);
        return this;
    }

    public void open() {
        String[] names = new String[displayList.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = displayList[i].name();
        }
        new AlertDialog.Builder(activity)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SHARE_MEDIA media = displayList[which];
                        Log.i("ShareAction", "share to " + media + ": " + content + " (app id " + PlatformConfig.weixinAppId + ")");
                        // A pick reports onStart and then onResult at once without reaching
                        // WeChat, unlike Umeng, where onResult follows only a share the platform
                        // completed; cancel here also passes null rather than a platform.
                        if (callback != null) {
                            callback.onStart(media);
                            callback.onResult(media);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (callback != null) {
                            callback.onCancel(null);
                        }
                    }
                })
                .show();
    }
}
