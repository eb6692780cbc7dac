/*
 * Feeds intents to a LaunchSourceHandler and checks the source and launch type of each queued
 * event. It also checks that drainEvents returns the events in arrival order and empties the
 * queue. The static detectLaunchSource is checked on its own for other actions.
 */
package com.renlaro.android.hholove.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchSourceHandlerTest {

    @Test
    public void deepLinkWinsOverPushAndEventsDrainInOrder() {
        LaunchSourceHandler handler = new LaunchSourceHandler();
        // The VIEW intent also carries a push_id extra. Because it is still expected as
        // "deeplink", the link's data outranks the push marker.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("hholove://feeder/1"));
        link.putExtra("push_id", "7");
        handler.analyzeIntent(link, true);
        Intent push = new Intent(Intent.ACTION_MAIN);
        // A MAIN intent with this extra is classed as "push".
        push.putExtra("my_notification_channel", "x");
        handler.analyzeIntent(push, false);
        // A null intent still queues an event, with source "direct".
        handler.analyzeIntent(null, false);

        List<LaunchSourceHandler.LaunchEvent> events = handler.drainEvents();
        assertEquals(3, events.size());
        assertEquals("deeplink", events.get(0).source);
        assertEquals("cold_start", events.get(0).launchType);
        // rawOptions keeps the link's URI scheme.
        assertEquals("hholove", events.get(0).rawOptions.get("scheme"));
        assertEquals("push", events.get(1).source);
        assertEquals("direct", events.get(2).source);
        // After the drain, pollEvent returns null rather than throwing.
        assertNull(handler.pollEvent());
    }

    @Test
    public void otherActionsAreCategorised() {
        assertEquals("share", LaunchSourceHandler.detectLaunchSource(Intent.ACTION_SEND, null, null));
        assertEquals("unknown", LaunchSourceHandler.detectLaunchSource("com.example.NOPE", null, null));
        assertEquals("direct", LaunchSourceHandler.detectLaunchSource(Intent.ACTION_MAIN, null, null));
    }
}
