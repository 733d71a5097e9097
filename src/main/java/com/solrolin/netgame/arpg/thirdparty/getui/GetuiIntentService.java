/*
 * Receives the messages of the Getui push SDK, registered by UnityPlugin.initGeTuiSDK. A payload
 * is JSON with title and msg: it is kept in dataList, posted as a notification, and AlertActivity
 * is brought forward to list it. A payload that is not JSON is dropped.
 */
package com.solrolin.netgame.arpg.thirdparty.getui;

import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.PushIntentService;
import com.igexin.sdk.PushMessage;
import com.solrolin.netgame.arpg.main.AlertActivity;
import com.solrolin.netgame.arpg.util.NotificationUtil;
import com.norvofen.union.extend.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class GetuiIntentService extends PushIntentService {
    public static List<PushData> dataList = new ArrayList<>();
    private static int nextNotifyId = 1;

    @Override
    public void onReceiveMessageData(Context context, PushMessage msg) {
        String payload = new String(msg.getPayload(), StandardCharsets.UTF_8);
        try {
            JSONObject json = new JSONObject(payload);
            PushData data = new PushData();
            data.title = json.optString("title");
            data.msg = json.optString("msg");
            data.tick = System.currentTimeMillis();
            data.notifyId = nextNotifyId++;
            dataList.add(data);

            NotificationUtil.showNotification(context, data.notifyId, data.title, data.msg);

            Intent intent = new Intent(context, AlertActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (JSONException e) {
            Logger.d("push payload is not JSON: " + payload);
        }
    }
}
