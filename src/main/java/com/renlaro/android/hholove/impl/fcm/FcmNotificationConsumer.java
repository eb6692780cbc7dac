/*
 * Fills a notification builder from a Firebase notification payload, with a tap action supplied by
 * the caller.
 */
package com.renlaro.android.hholove.impl.fcm;

import android.app.PendingIntent;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import com.blankj.utilcode.util.Utils;
import com.google.firebase.messaging.RemoteMessage;
import com.renlaro.android.hholove.R;

public final class FcmNotificationConsumer implements Utils.Consumer {
    /**
     * The payload is read only when accept runs, and a missing title or body leaves that text null
     * on the notification.
     */
    private final RemoteMessage.Notification notification;
    private final PendingIntent contentIntent;

    public FcmNotificationConsumer(RemoteMessage.Notification notification, PendingIntent contentIntent) {
        this.notification = notification;
        this.contentIntent = contentIntent;
    }

    @Override
    public final void accept(Object obj) {
        // The cast assumes NotificationUtils hands over a NotificationCompat.Builder and throws
        // ClassCastException otherwise. Title and body come from the stored payload rather than
        // from strings copied at construction.
        NotificationCompat.Builder builder = (NotificationCompat.Builder) obj;
        // Same builder settings as the EMAS consumer.
        builder.setContentTitle(notification.getTitle())
                .setContentText(notification.getBody())
                .setSmallIcon(R.drawable.app_logo)
                .setLargeIcon(BitmapFactory.decodeResource(Utils.getApp().getResources(), R.drawable.app_logo))
                .setWhen(System.currentTimeMillis())
                .setContentIntent(this.contentIntent)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setAutoCancel(true);
    }
}
