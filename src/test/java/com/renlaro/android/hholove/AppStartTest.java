/*
 * Boots the app with AppLauncher.start and then plays the Dart side through DartSide. The first
 * test checks the application object, its engine group, the registered login channel, and the
 * reply on an unknown channel. The second test logs in, opens a link, and checks the route that is
 * pushed. It then checks the launch event recorded when the activity returns. DartSide.call runs
 * the main looper while it waits, so replies posted there arrive before each assertion.
 */
package com.renlaro.android.hholove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.blankj.utilcode.util.Utils;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.JSONMethodCodec;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMethodCodec;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The app starts as the start command starts it: application, launcher activity, channels. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startsTheAppAndAnswersItsChannels() throws Exception {
        DartExecutor messenger = AppLauncher.start();

        assertTrue(Utils.getApp() instanceof HHOLoveApplication);
        assertTrue(HHOLoveApplication.instance.flutterEngineGroup != null);
        assertTrue(messenger.getPlatformChannels().contains("com.flutter.hho.HHOFlutterLogin"));
        // A channel with no handler sends back null bytes, which Reply shows as "not implemented".
        // The method name and the 1000 ms limit only bound the wait.
        DartSide.Reply unknown = new DartSide(messenger).call("no.such.Channel", StandardMethodCodec.INSTANCE, "x", null, 1000);
        assertEquals("not implemented", unknown.toString());
    }

    @Test
    public void coldStartFromALinkPushesItsRouteAndComingBackCountsALaunch() throws Exception {
        DartExecutor messenger = AppLauncher.start();
        // Logging in first gives the app userId 1001, which is later appended to the link's
        // redirect.
        new DartSide(messenger).call("com.flutter.hho.HHOFlutterLogin", JSONMethodCodec.INSTANCE, "login.onLoginSuccess",
                new JSONObject("{\"userId\":\"1001\",\"token\":\"tok1\",\"countryCode\":\"86\",\"outerPassword\":\"pw\"}"), 15000);

        List<MethodCall> routes = AppLauncher.openLink("flutter://sampleapp?page=shop&redirectUrl=https%3A%2F%2Fm.example%2Fp");
        assertEquals(1, routes.size());
        // The redirect gains "?userId=1001", which inside the already-encoded redirectUrl reads
        // %3FuserId%3D1001.
        assertEquals("flutter://sampleapp?page=shop&redirectUrl=https%3A%2F%2Fm.example%2Fp%3FuserId%3D1001", routes.get(0).argument("location"));

        // Drains the cold-start events so the next poll sees only the event from coming back.
        AppLauncher.activity.launchSourceHandler.drainEvents();
        AppLauncher.controller.pause().stop().restart().resume();
        // idle(0) runs whatever the resume posted on the main looper before the queue is read.
        DartSide.idle(0);
        assertEquals("hot_start", AppLauncher.activity.launchSourceHandler.pollEvent().launchType);
        // Exactly one event came from the return, so the queue is now empty.
        assertEquals(0, AppLauncher.activity.launchSourceHandler.eventQueue.size());
    }
}
