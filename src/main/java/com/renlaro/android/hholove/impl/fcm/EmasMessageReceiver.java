/*
 * Handles EMAS push callbacks, and each one sends analytics logs; only onNotification also posts
 * its own system notification. Delivered and tapped events go through SlsLogger with a bundle from
 * PushLogUtils, keyed by a message id found in the extras, while raw callback details go to
 * SlsApi. onNotification copies the extras into an intent for PopupPushActivity and wraps it in a
 * pending intent. It hands title, text and that intent to EmasNotificationConsumer, which fills
 * the builder that NotificationUtils creates.
 */
package com.renlaro.android.hholove.impl.fcm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.PendingIntentCompat;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.blankj.utilcode.util.NotificationUtils;
import com.blankj.utilcode.util.Utils;
import com.renlaro.android.hholove.PopupPushActivity;
import com.renlaro.android.hholove.sls.SlsLogger;
import com.renlaro.android.sls.module.api.SlsApi;

import java.util.HashMap;
import java.util.Map;

public class EmasMessageReceiver extends MessageReceiver {

    /**
     * Copies each entry as a string extra, and a null value is stored as null. The map itself must
     * not be null; onNotification ensures this by replacing null with an empty map.
     */
    public static Bundle toBundle(Map<String, String> extra) {
        Bundle bundle = new Bundle();
        for (String key : extra.keySet()) {
            bundle.putString(key, extra.get(key));
        }

        return bundle;
    }

    @Override
    public final void onNotification(Context context, String title, String content, Map<String, String> extraMap) {
        // A null map becomes empty so that findMessageId, get and toBundle below don't throw; the
        // message id then falls back to an empty string.
        if (null == extraMap) {
            extraMap = new HashMap<>();
        }
        String msgId = PushLogUtils.findMessageId(extraMap);
        String campaign = extraMap.get("campaign");
        SlsLogger.sendLog("push_delivered", msgId, "emas", title, null, PushLogUtils.createLogBundle(msgId, "emas", campaign));
        SlsLogger.sendLog("emas_on_notification", title, content, null, null, toBundle(extraMap));

        Intent intent = new Intent(context, PopupPushActivity.class);
        intent.putExtras(toBundle(extraMap));
        // Request code 0 with FLAG_UPDATE_CURRENT means a later EMAS notification reuses the same
        // pending intent and replaces its extras; the final true asks for a mutable pending
        // intent.
        PendingIntent pendingIntent =
                PendingIntentCompat.getActivity(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT,
                        true);

        EmasNotificationConsumer consumer = new EmasNotificationConsumer(title, content, pendingIntent);
        Notification notification = NotificationUtils.getNotification(NotificationUtils.ChannelConfig.DEFAULT_CHANNEL_CONFIG, consumer);
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(Utils.getApp());
        // The FCM service also uses id 9, so each new push from either channel replaces the
        // notification already showing rather than stacking beside it.
        notificationManagerCompat.notify(9, notification);
    }


    @Override
    public final void onMessage(Context context, CPushMessage message) {
        SlsApi slsApi = SlsApi.get();
        slsApi.sendLog("onMessage", message.getTitle(), message.getContent(), message.getMessageId(), null, null);
    }


    @Override
    public final void onNotificationOpened(Context context, String title, String content, String extra) {
        // Both the opened and the no-action clicks log push_tapped with no campaign, because only
        // the raw extra string is available here.
        String msgId = PushLogUtils.parseMessageId(extra);
        SlsLogger.sendLog("push_tapped", msgId, "emas", title, null, PushLogUtils.createLogBundle(msgId, "emas", null));

        SlsApi.get().sendLog("onNotificationOpened", title, content, extra, null, null);
    }


    @Override
    public final void onNotificationClickedWithNoAction(Context context, String title, String content, String extra) {
        String msgId = PushLogUtils.parseMessageId(extra);
        SlsLogger.sendLog("push_tapped", msgId, "emas", title, null, PushLogUtils.createLogBundle(msgId, "emas", null));

        SlsApi slsApi = SlsApi.get();
        slsApi.sendLog("onNotificationClickedWithNoAction", title, content, extra, null, null);
    }

    @Override
    public final void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        String msgId = PushLogUtils.findMessageId(extraMap);
        String campaign = extraMap != null ? extraMap.get("campaign") : null;
        SlsLogger.sendLog("push_delivered", msgId, "emas", title, null, PushLogUtils.createLogBundle(msgId, "emas", campaign));

        SlsApi slsApi = SlsApi.get();
        slsApi.sendLog("onNotificationReceivedInApp", title, summary, openActivity, openUrl, null);

    }

    @Override
    public final void onNotificationRemoved(Context context, String messageId) {
        SlsApi slsApi = SlsApi.get();
        slsApi.sendLog("onNotificationRemoved", messageId, null, null, null, null);
    }


}
