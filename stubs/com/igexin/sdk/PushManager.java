/*
 * Stand-in for the Getui push SDK's entry point; Getui's servers are not rebuilt. initialize starts
 * the push service, and registerPushIntentService names the service that the push service hands
 * each message to.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

public class PushManager {
    private static PushManager instance = null;
    Class<? extends PushIntentService> intentService = null;

    public static PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void initialize(Context context, Class<? extends PushService> pushService) {
        context.startService(new Intent(context, pushService));
    }

    public void registerPushIntentService(Context context, Class<? extends PushIntentService> service) {
        intentService = service;
    }
}
