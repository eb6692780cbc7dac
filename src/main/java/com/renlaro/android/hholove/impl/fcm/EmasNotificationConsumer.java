/*
 * Fills a notification builder for an EMAS push, using the title, text and tap action given at
 * construction.
 */
package com.renlaro.android.hholove.impl.fcm;

import android.app.PendingIntent;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import com.blankj.utilcode.util.Utils;
import com.renlaro.android.hholove.R;

public final class EmasNotificationConsumer implements Utils.Consumer {
    private final String title;
    private final String text;
    private final PendingIntent contentIntent;

    public EmasNotificationConsumer(String title, String text, PendingIntent contentIntent) {
        this.title = title;
        this.text = text;
        this.contentIntent = contentIntent;
    }

    @Override
    public final void accept(Object obj) {
        // NotificationUtils passes the builder as a plain Object, so the cast assumes it is a
        // NotificationCompat.Builder and throws ClassCastException otherwise. The app logo serves
        // as both small and large icon, and DEFAULT_ALL asks for the default sound, vibration and
        // lights.
        NotificationCompat.Builder builder = (NotificationCompat.Builder) obj;
        // Auto-cancel removes the notification when it is tapped.
        builder.setContentTitle(this.title)
                .setContentText(this.text)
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
