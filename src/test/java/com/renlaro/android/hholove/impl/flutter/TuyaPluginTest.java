/*
 * Tests the device plugin over its method channel: setUp signs a cloud account in with SETTINGS,
 * starts the app and listens to the plugin's event stream. Each test then calls "tuya.*" methods
 * and checks replies, the home's device list and events, waiting for events through
 * CloudSignIn.awaitEvent. Small helpers build the deviceId argument, reread the home and timers,
 * and pick events by their "type" field.
 */
package com.renlaro.android.hholove.impl.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calverex.smart.home.sdk.ThingHomeSdk;
import com.renlaro.android.hholove.AppLauncher;
import com.renlaro.android.hholove.DartSide;

import io.flutter.plugin.common.JSONMethodCodec;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TuyaPluginTest {
    private static final String CHANNEL = "com.flutter.tuya.MethodChannel";
    /**
     * One feeder product with a boolean switch dp "1", and one online device "dev1" bound to
     * "app-7" with switch false and Wi-Fi signal -48.
     */
    private static final String SETTINGS = "{\"products\":[{\"id\":\"feeder\",\"name\":\"Feeder\",\"category\":\"cwwsq\","
            + "\"schema\":[{\"id\":\"1\",\"code\":\"switch\",\"mode\":\"rw\",\"type\":\"obj\",\"schemaType\":\"bool\"}]}],"
            + "\"devices\":[{\"devId\":\"dev1\",\"productId\":\"feeder\",\"name\":\"Kitchen feeder\",\"online\":true,"
            + "\"wifiSignal\":-48,\"dps\":{\"1\":false},\"bindTo\":\"app-7\"}]}";

    private DartSide dart;
    /**
     * Holds every event since setUp, so event returns the first one of a type.
     */
    private List<Object> events;

    @Before
    public void setUp() throws Exception {
        // The account is signed in before the app starts, and the stream is listened to last.
        CloudSignIn.signIn(SETTINGS, "app-7");
        dart = new DartSide(AppLauncher.start());
        events = dart.listen("HHOTuyaFlutterStream", JSONMethodCodec.INSTANCE, null);
    }

    @Test
    public void getHomeListsDevicesAndShowsARename() throws Exception {
        JSONObject device = homeDevices().getJSONObject(0);
        assertEquals("dev1", device.getString("devId"));
        assertEquals("Kitchen feeder", device.getString("name"));
        assertEquals(false, device.getJSONObject("dps").getBoolean("1"));

        // A rename replies with the new name, and a fresh getHome shows it; an unknown device id
        // gives DEVICE_NOT_EXIST.
        assertEquals("Hall feeder", call("tuya.updateDeviceName", dev("dev1").put("name", "Hall feeder")).value);
        assertEquals("Hall feeder", homeDevices().getJSONObject(0).getString("name"));
        assertEquals("DEVICE_NOT_EXIST", call("tuya.updateDeviceName", dev("nope").put("name", "x")).error.code);
    }

    @Test
    public void dpReportAndWifiSignalArriveAsEvents() throws Exception {
        homeDevices();
        assertEquals(false, ((JSONObject) call("tuya.getDps", dev("dev1")).value).getBoolean("1"));
        // The dp change is published through the SDK's device instance, and must show up both as a
        // dpsUpdate event and in a later getDps.
        ThingHomeSdk.newDeviceInstance("dev1").publishDps("{\"1\":true}", null);
        CloudSignIn.awaitEvent(events, e -> "dpsUpdate".equals(type(e)));
        assertEquals(true, event("dpsUpdate").getJSONObject("dps").getBoolean("1"));
        assertEquals(true, ((JSONObject) call("tuya.getDps", dev("dev1")).value).getBoolean("1"));

        call("tuya.getWifiSignalStrength", dev("dev1"));
        CloudSignIn.awaitEvent(events, e -> "wifiSignal".equals(type(e)));
        // The signal -48 from SETTINGS arrives as the string "-48" under the key "signa".
        assertEquals("-48", event("wifiSignal").getString("signa"));
    }

    @Test
    public void resetDeviceTakesItOfflineAndOutOfTheHome() throws Exception {
        homeDevices();
        // A reset that fails leaves the device listed.
        assertEquals("DEVICE_NOT_EXIST", call("tuya.resetDevice", dev("nope")).error.code);
        // A short idle gives the failed reset time to emit events before the check that no
        // removeDevice came.
        DartSide.idle(50);
        assertTrue(events.stream().noneMatch(e -> "removeDevice".equals(type(e))));
        assertTrue(call("tuya.resetDevice", dev("dev1")).error == null);
        CloudSignIn.awaitEvent(events, e -> "removeDevice".equals(type(e)));
        // A successful reset first reports the device offline, then removes it, and the home is
        // left empty.
        assertEquals(false, event("deviceOnline").getBoolean("online"));
        assertEquals("dev1", event("removeDevice").getString("deviceId"));
        assertEquals(0, homeDevices().length());
    }

    @Test
    public void timersAddReadUpdateDelete() throws Exception {
        JSONObject dps = new JSONObject().put("1", true);
        // addTimer replies with the new timer's id; loops has seven flags, all set here.
        String timerId = (String) call("tuya.addTimer", dev("dev1").put("taskName", "feed").put("loops", "1111111")
                .put("dps", dps).put("time", "08:00")).value;
        JSONObject timer = timers().getJSONObject(0);
        assertEquals(timerId, timer.getString("timerId"));
        // The timer's actions field is itself a JSON string and is parsed again to read the time.
        assertEquals("08:00", new JSONObject(timer.getString("actions")).getString("time"));

        // The update changes loops to "0000011" and status to 0, and the reread timer must show
        // both.
        assertTrue(call("tuya.updateTimer", dev("dev1").put("timerId", timerId).put("taskName", "feed").put("loops", "0000011")
                .put("status", 0).put("dps", dps).put("time", "09:30")).error == null);
        timer = timers().getJSONObject(0);
        assertEquals("0000011", timer.getString("loops"));
        assertEquals(0, timer.getInt("status"));

        assertTrue(call("tuya.deleteTimer", dev("dev1").put("timerId", timerId)).error == null);
        assertEquals(0, timers().length());
    }

    @Test
    public void shareInviteConfirmAndRemoval() throws Exception {
        // "app-8" logs in once so its account exists, then "app-7" logs in again to send the
        // invite as the device's owner.
        CloudSignIn.login("app-8");
        CloudSignIn.login("app-7");
        JSONObject invite = dev("dev1").put("userAccount", "app-8").put("countryCode", "49");
        int shareId = (Integer) call("tuya.inviteShare", invite).value;
        JSONObject member = ((JSONArray) call("tuya.queryDevShareUserList", dev("dev1")).value).getJSONObject(0);
        assertEquals("app-8", member.getString("userName"));

        // Switching to "app-8" lets it confirm the invite and drop the received share; back as
        // "app-7", no share members are left.
        CloudSignIn.login("app-8");
        assertTrue(call("tuya.confirmShareInviteShare", new JSONObject().put("shareId", shareId)).error == null);
        assertTrue(call("tuya.removeReceivedDevShare", dev("dev1")).error == null);

        CloudSignIn.login("app-7");
        assertEquals(0, ((JSONArray) call("tuya.queryDevShareUserList", dev("dev1")).value).length());
        call("tuya.inviteShare", invite);
        // A second invite is removed from the owner's side with the memberId read from the first
        // listing.
        assertTrue(call("tuya.disableDevShare", dev("dev1").put("memberId", member.getLong("memberId"))).error == null);
        assertEquals(0, ((JSONArray) call("tuya.queryDevShareUserList", dev("dev1")).value).length());
    }

    private JSONArray homeDevices() throws Exception {
        DartSide.Reply reply = call("tuya.getHome", new JSONObject());
        // deviceList is a JSON string inside the reply's value, so it is parsed again.
        return new JSONArray(((JSONObject) reply.value).getString("deviceList"));
    }

    private JSONArray timers() throws Exception {
        // Timers are read for the task name "feed" used when they were added.
        return ((JSONObject) call("tuya.getTimer", dev("dev1").put("taskName", "feed")).value).getJSONArray("timerList");
    }

    private DartSide.Reply call(String method, JSONObject args) {
        return dart.call(CHANNEL, JSONMethodCodec.INSTANCE, method, args, 5000);
    }

    private static JSONObject dev(String devId) throws Exception {
        return new JSONObject().put("deviceId", devId);
    }

    private JSONObject event(String type) {
        // Takes the first event of the type; get throws NoSuchElementException when there is none.
        return (JSONObject) events.stream().filter(e -> type.equals(type(e))).findFirst().get();
    }

    private static String type(Object event) {
        // Events that are not JSONObjects get a null type, so no type filter matches them.
        return event instanceof JSONObject ? ((JSONObject) event).optString("type") : null;
    }
}
