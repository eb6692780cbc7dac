/*
 * Sets up the cloud side for the plugin tests. signIn writes the settings JSON to a temp file and
 * points both the network transport (CloudStandIn) and the BLE link (NearbyDevices) at that one
 * file, initialises the home SDK, then logs in. login makes the SDK's callback calls blocking:
 * each callback stores its result in an AtomicReference, and await spins the main looper through
 * DartSide.idle until a value arrives or 5 s pass. awaitEvent does the same for event lists
 * collected from Dart channels.
 */
package com.renlaro.android.hholove.impl.flutter;

import com.blankj.utilcode.util.Utils;
import com.calverex.cloud.standin.CloudStandIn;
import com.calverex.cloud.standin.NearbyDevices;
import com.calverex.sdk.hardware.BleConfigLinks;
import com.calverex.smart.android.network.ThingSmartNetWork;
import com.calverex.smart.android.user.api.ILoginCallback;
import com.calverex.smart.android.user.bean.User;
import com.calverex.smart.home.sdk.ThingHomeSdk;
import com.calverex.smart.home.sdk.bean.HomeBean;
import com.calverex.smart.home.sdk.callback.IThingHomeResultCallback;
import com.renlaro.android.hholove.DartSide;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.RuntimeEnvironment;

/** Test setup: a cloud stand-in (and the devices near the phone) from the given settings, and app users signed in with a home. */
final class CloudSignIn {
    private CloudSignIn() {
    }

    static void signIn(String settingsJson, String appUid) throws Exception {
        Utils.init(RuntimeEnvironment.getApplication());
        File settings = File.createTempFile("cloud", ".json");
        Files.write(settings.toPath(), settingsJson.getBytes(StandardCharsets.UTF_8));
        // The transport and the BLE link below read the same file, so cloud devices and nearby
        // devices come from one settings text.
        ThingSmartNetWork.setTransport(new CloudStandIn(settings));
        BleConfigLinks.setLink(new NearbyDevices(settings));
        // The SDK is initialised only after its transport and link are set, so it starts with both
        // in place.
        ThingHomeSdk.init(RuntimeEnvironment.getApplication());
        login(appUid);
    }

    /** Signs the app user in (an unknown one is registered) and makes sure the user has a home. */
    static void login(String appUid) {
        AtomicReference<Object> login = new AtomicReference<>();
        // Both callbacks write into one reference: a User on success or the error code String on
        // failure, and the instanceof check below tells them apart.
        ThingHomeSdk.getUserInstance().loginOrRegisterWithUid("49", appUid, "secret", new ILoginCallback() {
            @Override
            public void onSuccess(User user) {
                login.set(user);
            }

            @Override
            public void onError(String code, String error) {
                login.set(code);
            }
        });
        // A timeout (null) or an error code both fail the instanceof test; the message then shows
        // the code, or null.
        if (!(await(login) instanceof User)) {
            throw new AssertionError("login: " + login.get());
        }
        AtomicReference<Object> home = new AtomicReference<>();
        // Every login creates a home named homebase with zero coordinates and an empty room list,
        // so each signed-in user has a home before any test runs.
        ThingHomeSdk.getHomeManagerInstance().createHome("homebase", 0, 0, "homebase", new ArrayList<>(), new IThingHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                home.set(bean);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                home.set(errorCode);
            }
        });
        if (!(await(home) instanceof HomeBean)) {
            throw new AssertionError("home: " + home.get());
        }
    }

    /**
     * Idles the main looper in 5 ms steps for up to 5 s of wall-clock time, which lets callbacks
     * posted to the main thread run. It returns null if nothing arrived, and both callers in login
     * treat that as failure.
     */
    static Object await(AtomicReference<Object> ref) {
        long end = System.currentTimeMillis() + 5000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            DartSide.idle(5);
        }
        return ref.get();
    }

    /** Runs the main looper until the list holds an item the check accepts; fails if none came in 5 s. */
    static void awaitEvent(java.util.List<Object> events, java.util.function.Predicate<Object> check) {
        long end = System.currentTimeMillis() + 5000;
        // The check runs before the deadline test, so an event already in the list returns at once
        // without idling.
        while (events.stream().noneMatch(check)) {
            if (System.currentTimeMillis() >= end) {
                throw new AssertionError("no awaited event in " + events);
            }
            DartSide.idle(5);
        }
    }
}
