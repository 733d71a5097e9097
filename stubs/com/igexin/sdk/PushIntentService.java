/*
 * Stand-in for the Getui SDK's base of the app's message service: each payload the push service
 * hands on reaches onReceiveMessageData.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class PushIntentService extends Service {

    public abstract void onReceiveMessageData(Context context, PushMessage msg);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        byte[] payload = intent == null ? null : intent.getByteArrayExtra(PushService.EXTRA_PAYLOAD);
        if (payload != null) {
            onReceiveMessageData(this, new PushMessage(payload));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
