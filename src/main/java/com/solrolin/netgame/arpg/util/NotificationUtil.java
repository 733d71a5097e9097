/*
 * Posts and cancels the notifications of push messages, by the notifyId each PushData keeps.
 */
package com.solrolin.netgame.arpg.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.solrolin.netgame.arpg.main.AlertActivity;

public class NotificationUtil {
    /**
     * Serves as both the channel's id and its user-visible name.
     */
    private static final String CHANNEL_ID = "push";

    /**
     * Tapping the notification opens AlertActivity with the pending pushes.
     */
    public static void showNotification(Context context, int notifyId, String title, String msg) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O. Creating the channel again with the same id on
            // every call changes nothing beyond its name and description, so the first call makes
            // it and the later ones keep it.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent intent = new Intent(context, AlertActivity.class);
        // NEW_TASK lets the activity start from a context that is not an activity, as when
        // GetuiIntentService posts a push.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_IMMUTABLE is one of the mutability flags Android 12 and later require on a
        // PendingIntent.
        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(msg)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_IMMUTABLE));
        // Posting again with an id that is already shown replaces that notification.
        manager.notify(notifyId, builder.build());
    }

    public static void removeNotification(Context context, int notifyId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling an id that is not shown does nothing.
        manager.cancel(notifyId);
    }
}
