/*
 * Receives Firebase messages while the service runs and logs each one as delivered. For messages
 * that carry a notification payload, it also posts a system notification whose tap opens
 * PopupPushActivity with the message's fields. Data-only messages are logged but not shown.
 */
package com.renlaro.android.hholove.impl.fcm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.PendingIntentCompat;

import com.blankj.utilcode.util.NotificationUtils;
import com.blankj.utilcode.util.Utils;
import com.elvishew.xlog.XLog;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renlaro.android.hholove.PopupPushActivity;
import com.renlaro.android.hholove.sls.SlsLogger;

public class HHOFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public final void onMessageReceived(@NonNull RemoteMessage message) {
        // Missing ids and titles become empty strings, so the delivered log never gets null for
        // them. A data-only message takes its title from the data entry named title.
        String msgId = message.getMessageId() != null ? message.getMessageId() : "";

        RemoteMessage.Notification notification = message.getNotification();

        String title = "";
        if (notification != null) {
            title = notification.getTitle() != null ? notification.getTitle() : "";
        } else {
            title = message.getData().getOrDefault("title", "");
        }

        String campaign = message.getData().get("campaign");
        SlsLogger.sendLog("push_delivered", msgId, "fcm", title, null,
                PushLogUtils.createLogBundle(msgId, "fcm", campaign));

        if (notification != null) {
            XLog.i("[Notification] notification:" + notification.getClickAction() + "  " + notification.getLink());

            Intent intent = new Intent(Utils.getApp(), PopupPushActivity.class);
            // toIntent packs the remote message into an Intent, and its extras are copied over
            // here so that PopupPushActivity receives the message fields.
            intent.putExtras(message.toIntent());

            // Request code 100 keeps this pending intent apart from the EMAS one, which uses 0.
            // FLAG_UPDATE_CURRENT swaps in the latest message's extras.
            PendingIntent pendingIntent =
                    PendingIntentCompat.getActivity(Utils.getApp(), 100, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT,
                            true);

            FcmNotificationConsumer consumer = new FcmNotificationConsumer(notification, pendingIntent);
            Notification systemNotification = NotificationUtils.getNotification(NotificationUtils.ChannelConfig.DEFAULT_CHANNEL_CONFIG, consumer);
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(Utils.getApp());
            notificationManagerCompat.notify(9, systemNotification);
        }
    }


}
