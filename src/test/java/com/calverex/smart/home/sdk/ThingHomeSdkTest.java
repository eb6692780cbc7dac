/*
 * Robolectric tests of the home SDK through whatever transport ThingSmartNetWork holds. The first
 * test installs CloudStandIn over a one-device SETTINGS file. It then walks through login, the
 * home list, home creation and detail, a device rename and a DP publish, checking each result
 * against the cloud and the local data cache. The second test swaps in a transport whose every
 * request throws IOException and expects Business.ERROR_NETWORK at the callback. Each callback
 * stores its success value or error code in an AtomicReference, and await pumps the main looper
 * until one is set.
 */
package com.calverex.smart.home.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.calverex.cloud.standin.CloudStandIn;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.ICloudTransport;
import com.calverex.smart.android.network.ThingSmartNetWork;
import com.calverex.smart.android.user.api.ILoginCallback;
import com.calverex.smart.android.user.bean.User;
import com.calverex.smart.home.sdk.bean.HomeBean;
import com.calverex.smart.home.sdk.callback.IThingGetHomeListCallback;
import com.calverex.smart.home.sdk.callback.IThingHomeResultCallback;
import com.calverex.smart.sdk.api.IDevListener;
import com.calverex.smart.sdk.api.IResultCallback;
import com.calverex.smart.sdk.api.IThingDevice;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThingHomeSdkTest {
    /**
     * One feeder product with a single writable boolean DP (id "1", code "switch"), and one online
     * device, dev1, with that DP false and bound to app-7.
     */
    private static final String SETTINGS = "{\"products\":[{\"id\":\"feeder\",\"name\":\"Feeder\",\"category\":\"cwwsq\","
            + "\"schema\":[{\"id\":\"1\",\"code\":\"switch\",\"mode\":\"rw\",\"type\":\"obj\",\"schemaType\":\"bool\"}]}],"
            + "\"devices\":[{\"devId\":\"dev1\",\"productId\":\"feeder\",\"name\":\"Kitchen feeder\",\"online\":true,"
            + "\"dps\":{\"1\":false},\"bindTo\":\"app-7\"}]}";

    @Test
    public void loginHomeRenameAndDpReportRunThroughTheCloud() throws Exception {
        File settings = File.createTempFile("cloud", ".json");
        Files.write(settings.toPath(), SETTINGS.getBytes(StandardCharsets.UTF_8));
        // Installed before init and login, so those calls already go through CloudStandIn.
        ThingSmartNetWork.setTransport(new CloudStandIn(settings));
        ThingHomeSdk.init(RuntimeEnvironment.getApplication());

        AtomicReference<Object> login = new AtomicReference<>();
        ThingHomeSdk.getUserInstance().loginOrRegisterWithUid("49", "app-7", "secret", new ILoginCallback() {
            @Override
            public void onSuccess(User user) {
                login.set(user);
            }

            @Override
            public void onError(String code, String error) {
                login.set(code);
            }
        });
        // instanceof User fails if onError stored a code string instead.
        assertTrue(await(login) instanceof User);
        assertTrue(ThingHomeSdk.getUserInstance().isLogin());

        AtomicReference<Object> homes = new AtomicReference<>();
        ThingHomeSdk.getHomeManagerInstance().queryHomeList(new IThingGetHomeListCallback() {
            @Override
            public void onSuccess(List<HomeBean> homeBeans) {
                homes.set(homeBeans);
            }

            @Override
            public void onError(String errorCode, String error) {
                homes.set(errorCode);
            }
        });
        assertEquals(0, ((List<?>) await(homes)).size());
        AtomicReference<Object> created = new AtomicReference<>();
        ThingHomeSdk.getHomeManagerInstance().createHome("homebase", 0, 0, "homebase", new ArrayList<>(), homeCallback(created));
        // The home id comes from the created HomeBean. A failed create would leave a String here,
        // and the cast would throw.
        long homeId = ((HomeBean) await(created)).getHomeId();

        // The new home's detail already lists dev1, because SETTINGS binds it to the logged-in
        // app-7.
        HomeBean home = detail(homeId);
        assertEquals("Kitchen feeder", home.getDeviceList().get(0).getName());
        // getSchemaMap is keyed by DP id, so "1" finds the switch entry from SETTINGS.
        assertEquals("switch", home.getDeviceList().get(0).getSchemaMap().get("1").getCode());

        IThingDevice device = ThingHomeSdk.newDeviceInstance("dev1");
        AtomicReference<Object> renamed = new AtomicReference<>();
        // renameDevice succeeds with no value, which resultCallback stores as Boolean.TRUE.
        device.renameDevice("Hall feeder", resultCallback(renamed));
        assertEquals(Boolean.TRUE, await(renamed));
        // A fresh getHomeDetail must already show the new name.
        assertEquals("Hall feeder", detail(homeId).getDeviceList().get(0).getName());

        AtomicReference<Object> report = new AtomicReference<>();
        // Registered before publishing so the DP report that publishDps triggers is caught. Only
        // onDpUpdate records anything.
        device.registerDevListener(new IDevListener() {
            @Override
            public void onDpUpdate(String devId, String dpStr) {
                report.set(devId + " " + dpStr);
            }

            @Override
            public void onRemoved(String devId) {
            }

            @Override
            public void onStatusChanged(String devId, boolean online) {
            }

            @Override
            public void onNetworkStatusChanged(String devId, boolean status) {
            }

            @Override
            public void onDevInfoUpdate(String devId) {
            }
        });
        AtomicReference<Object> published = new AtomicReference<>();
        device.publishDps("{\"1\":true}", resultCallback(published));
        assertEquals(Boolean.TRUE, await(published));
        // The report carries the device id and the DP JSON exactly as published.
        assertEquals("dev1 {\"1\":true}", await(report));
        // The SDK's data cache must now hold the DP as Boolean true, not as the JSON text.
        assertEquals(Boolean.TRUE, ThingHomeSdk.getDataInstance().getDeviceBean("dev1").getDps().get("1"));
    }

    @Test
    public void transportFailureReachesTheCallerAsNetworkError() {
        // Every request throws, so this test needs no login or home. The rename's IOException must
        // reach onError as ERROR_NETWORK.
        ThingSmartNetWork.setTransport(new ICloudTransport() {
            @Override
            public String request(String apiName, String version, String postData, String sid) throws IOException {
                throw new IOException("unreachable");
            }

            @Override
            public void setPushListener(PushListener listener) {
            }
        });
        AtomicReference<Object> renamed = new AtomicReference<>();
        ThingHomeSdk.newDeviceInstance("dev1").renameDevice("x", resultCallback(renamed));
        assertEquals(Business.ERROR_NETWORK, await(renamed));
    }

    /**
     * Loads a home's detail and waits for it. A ClassCastException here means an error code came
     * back instead.
     */
    private static HomeBean detail(long homeId) {
        AtomicReference<Object> detail = new AtomicReference<>();
        ThingHomeSdk.newHomeInstance(homeId).getHomeDetail(homeCallback(detail));
        return (HomeBean) await(detail);
    }

    private static IThingHomeResultCallback homeCallback(AtomicReference<Object> ref) {
        return new IThingHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                ref.set(bean);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                ref.set(errorCode);
            }
        };
    }

    /**
     * Turns the parameterless onSuccess into Boolean.TRUE so await, which waits for a non-null
     * value, can see it.
     */
    private static IResultCallback resultCallback(AtomicReference<Object> ref) {
        return new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                ref.set(code);
            }

            @Override
            public void onSuccess() {
                ref.set(Boolean.TRUE);
            }
        };
    }

    /**
     * Runs the main looper until the answer, which arrives there from the SDK's worker threads.
     */
    private static Object await(AtomicReference<Object> ref) {
        // Gives up after five seconds and returns null; callers then fail on their cast or
        // assertion.
        long end = System.currentTimeMillis() + 5000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            // idle runs the tasks already queued on the main looper, delivering callbacks posted
            // there. The sleep gives the worker threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return ref.get();
    }
}
