/*
 * Stand-in for the Getui push service. A payload handed to it in the extra EXTRA_PAYLOAD (bytes),
 * as a message arriving from Getui's servers would be, goes on to the registered intent service.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class PushService extends Service {
    public static final String EXTRA_PAYLOAD = "payload";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        byte[] payload = intent == null ? null : intent.getByteArrayExtra(EXTRA_PAYLOAD);
        Class<? extends PushIntentService> target = PushManager.getInstance().intentService;
        if (payload != null) {
            if (target == null) {
                Log.w("PushService", "no intent service registered, message dropped");
            } else {
                startService(new Intent(this, target).putExtra(EXTRA_PAYLOAD, payload));
            }
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
