/*
 * Runs the push path end to end under Robolectric. A RemoteMessage built from a Bundle of
 * notification keys goes to the messaging service, which must post a notification whose tap intent
 * opens PopupPushActivity. That popup must then start EmbeddingActivity with the same links extra.
 * AppLauncher.start() runs before the service is set up.
 */
package com.renlaro.android.hholove.impl.fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.renlaro.android.hholove.AppLauncher;
import com.renlaro.android.hholove.EmbeddingActivity;
import com.renlaro.android.hholove.PopupPushActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HHOFirebaseMessagingServiceTest {

    @Test
    public void pushPostsTheNotificationThatOpensPopupThenEmbedding() throws Exception {
        AppLauncher.start();
        Bundle bundle = new Bundle();
        bundle.putString("google.message_id", "m1");
        bundle.putString("gcm.n.title", "Feeding done");
        bundle.putString("gcm.n.body", "Your cat was fed");
        // The links value is what must reach EmbeddingActivity unchanged; the last assertion
        // compares against this exact string.
        bundle.putString("links", "flutter://sampleapp?redirectUrl=/feed");

        Robolectric.setupService(HHOFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(bundle));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by id 9, so a different id in the service makes
        // getNotification return null and the next line fail.
        Notification notification = shadowOf(manager).getNotification(9);
        assertEquals("Feeding done", shadowOf(notification).getContentTitle().toString());
        // getSavedIntent reads back the Intent wrapped in the content PendingIntent, so the popup
        // is launched with exactly what a tap would deliver.
        Intent popupIntent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PopupPushActivity.class.getName(), popupIntent.getComponent().getClassName());

        PopupPushActivity popup = Robolectric.buildActivity(PopupPushActivity.class, popupIntent).setup().get();
        // getNextStartedActivity takes the first start the shadow recorded after setup, so the
        // popup's first launch must be the embedding screen.
        Intent next = shadowOf(popup).getNextStartedActivity();
        assertEquals(EmbeddingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("flutter://sampleapp?redirectUrl=/feed", next.getStringExtra("links"));
    }
}
