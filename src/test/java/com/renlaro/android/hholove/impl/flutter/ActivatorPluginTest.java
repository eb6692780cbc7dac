/*
 * Drives the device-pairing plugin over its JSON method channel the way Dart would. It runs
 * against a cloud read from SETTINGS: one feeder product, one router and one device, dev9. setUp
 * signs the app user in, starts the app and calls tuya.getHome once before any test runs. The
 * tests cover BLE scanning and its event stream, pairing into the home with its two failure
 * replies, and the permission and Bluetooth checks. Those checks follow the Robolectric shadow
 * state of the application and the adapter, and every activator call goes through the call helper
 * with an 8 s wait.
 */
package com.renlaro.android.hholove.impl.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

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
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivatorPluginTest {
    private static final String CHANNEL = "com.flutter.device.activator.MethodChannel";
    /**
     * The tests match dev9 by its uuid and mac: pairing with uuid9 and AA:BB:CC:DD:EE:09 finds it,
     * any other address gets device not found, and its productId links it to the name Feeder
     * reported in scan events.
     */
    private static final String SETTINGS = "{\"products\":[{\"id\":\"feeder\",\"name\":\"Feeder\",\"icon\":\"f.png\",\"category\":\"cwwsq\",\"schema\":[]}],"
            + "\"routers\":[{\"ssid\":\"home\",\"password\":\"pw\"}],"
            + "\"devices\":[{\"devId\":\"dev9\",\"productId\":\"feeder\",\"name\":\"Feeder 9\",\"uuid\":\"uuid9\",\"mac\":\"AA:BB:CC:DD:EE:09\"}]}";

    private DartSide dart;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() throws Exception {
        // Runs before AppLauncher.start(), so the app starts with the CloudStandIn transport
        // already set and the user app-7 logged in with a home.
        CloudSignIn.signIn(SETTINGS, "app-7");
        dart = new DartSide(AppLauncher.start());
        dart.call("com.flutter.tuya.MethodChannel", JSONMethodCodec.INSTANCE, "tuya.getHome", new JSONObject(), 5000);
        adapter = ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    @Test
    public void scanEmitsTheNearbyDeviceUntilStopped() throws Exception {
        // Subscribing before scanDevice is called means the list is already collecting when the
        // first scan event is emitted.
        List<Object> found = dart.listen("com.flutter.device.scan.EventChannel", JSONMethodCodec.INSTANCE, null);
        assertTrue(call("activator.scanDevice", null).done);
        CloudSignIn.awaitEvent(found, e -> true);
        JSONObject event = (JSONObject) found.get(0);
        assertEquals("uuid9", event.getJSONObject("device").getString("uuid"));
        assertEquals("Feeder", event.getJSONObject("productInfo").getString("name"));
        // The shadow scanner lists the scans still running, so a non-empty list shows scanning
        // continues after the first result; stopScan must then empty it.
        assertTrue(!shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());

        call("activator.stopScan", null);
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());
    }

    @Test
    public void startActivatorPairsTheDeviceIntoTheHome() throws Exception {
        List<Object> events = dart.listen("HHOTuyaFlutterStream", JSONMethodCodec.INSTANCE, null);
        // Password pw matches the router home in SETTINGS; the reply's value carries the paired
        // devId.
        DartSide.Reply paired = call("activator.startActivator", pairing("uuid9", "AA:BB:CC:DD:EE:09", "pw"));

        assertEquals("dev9", ((JSONObject) paired.value).getString("devId"));
        // The addDevice event is awaited by type because other events can arrive on the same
        // stream before or after it.
        CloudSignIn.awaitEvent(events, e -> "addDevice".equals(((JSONObject) e).optString("type")));
        JSONObject added = (JSONObject) events.stream().filter(e -> "addDevice".equals(((JSONObject) e).optString("type"))).findFirst().get();
        assertEquals("Feeder 9", added.getJSONObject("device").getString("name"));
        // Re-reading the home must now list dev9; deviceList comes back as a JSON string, so it is
        // parsed with new JSONArray.
        JSONObject home = (JSONObject) dart.call("com.flutter.tuya.MethodChannel", JSONMethodCodec.INSTANCE, "tuya.getHome", new JSONObject(), 5000).value;
        assertEquals("dev9", new JSONArray(home.getString("deviceList")).getJSONObject(0).getString("devId"));
    }

    @Test
    public void startActivatorFailsForNoDeviceOrAWrongPassword() throws Exception {
        DartSide.Reply nobody = call("activator.startActivator", pairing("uuid0", "11:22:33:44:55:66", "pw"));
        // The error code holds the whole composed message, including the unknown MAC, so the full
        // string is compared.
        assertEquals("null code: 1001 msg: device not found: 11:22:33:44:55:66", nobody.error.code);

        DartSide.Reply wrongPassword = call("activator.startActivator", pairing("uuid9", "AA:BB:CC:DD:EE:09", "nope"));
        // Only the code part is checked with contains; the actual code is passed as the assertion
        // message so a failure shows it.
        assertTrue(wrongPassword.error.code, wrongPassword.error.code.contains("code: tuya_pause_2_3"));
    }

    @Test
    public void permissionAndBluetoothChecksFollowThePhone() throws Exception {
        // Both checks answer 1 for yes and 0 for no: with the phone as the test starts both give
        // 1, and after BLUETOOTH_SCAN is denied and the adapter disabled each gives 0.
        assertEquals(1, call("activator.checkPermission", null).value);
        assertEquals(1, call("activator.checkBluetoothSwitch", null).value);

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_SCAN);
        assertEquals(0, call("activator.checkPermission", null).value);
        shadowOf(adapter).setEnabled(false);
        assertEquals(0, call("activator.checkBluetoothSwitch", null).value);
    }

    private DartSide.Reply call(String method, JSONObject args) {
        return dart.call(CHANNEL, JSONMethodCodec.INSTANCE, method, args, 8000);
    }

    /**
     * Builds {device:{uuid, address, productId:"feeder"}, ssid:"home", password}; only the uuid,
     * address and password vary between calls.
     */
    private static JSONObject pairing(String uuid, String address, String password) throws Exception {
        JSONObject device = new JSONObject().put("uuid", uuid).put("address", address).put("productId", "feeder");
        return new JSONObject().put("device", device).put("ssid", "home").put("password", password);
    }
}
