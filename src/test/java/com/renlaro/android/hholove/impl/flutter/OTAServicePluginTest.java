/*
 * Drives the firmware-update plugin over its JSON method channel against two devices, dev1
 * (feeder) and cam1 (cam). Both run 1.0.0 and are offered newer firmware, and the settings set
 * upgradeStepMs to 10. setUp signs in and subscribes to the OTA event channel before each test, so
 * every progress and status event is captured in order in events. The tests follow a full upgrade
 * from offer to new version, a cancel while the upgrade waits on a warning, and the auto-upgrade
 * switch along with the missing-deviceId error.
 */
package com.renlaro.android.hholove.impl.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renlaro.android.hholove.AppLauncher;
import com.renlaro.android.hholove.DartSide;

import io.flutter.plugin.common.JSONMethodCodec;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OTAServicePluginTest {
    private static final String CHANNEL = "com.flutter.tuya.ota.MethodChannel";
    /**
     * The feeder firmware has no warning and runs straight through, while the cam firmware carries
     * a warning; the cancel test relies on that warning to hold its upgrade at status 2.
     */
    private static final String SETTINGS = "{\"upgradeStepMs\":10,\"products\":["
            + "{\"id\":\"feeder\",\"category\":\"cwwsq\",\"firmware\":[{\"type\":0,\"version\":\"1.1.0\",\"desc\":\"fixes\"}]},"
            + "{\"id\":\"cam\",\"category\":\"sp\",\"firmware\":[{\"type\":0,\"version\":\"2.0.0\",\"warning\":\"low battery\"}]}],"
            + "\"devices\":[{\"devId\":\"dev1\",\"productId\":\"feeder\",\"online\":true,\"firmwareVersion\":\"1.0.0\",\"bindTo\":\"app-ota\"},"
            + "{\"devId\":\"cam1\",\"productId\":\"cam\",\"online\":true,\"firmwareVersion\":\"1.0.0\",\"bindTo\":\"app-ota\"}]}";

    private DartSide dart;
    private List<Object> events;

    @Before
    public void setUp() throws Exception {
        CloudSignIn.signIn(SETTINGS, "app-ota");
        dart = new DartSide(AppLauncher.start());
        events = dart.listen("com.flutter.tuya.ota.EventChannel", JSONMethodCodec.INSTANCE, null);
    }

    @Test
    public void upgradeReportsProgressThenTheNewVersion() throws Exception {
        // The offer lists firmware 1.1.0 with upgradeStatus 1 and is passed back unchanged as
        // upgradeInfoBeans to start the upgrade.
        JSONArray offer = (JSONArray) call("getFirmwareUpgradeInfo", device("dev1")).value;
        assertEquals("1.1.0", offer.getJSONObject(0).getString("version"));
        assertEquals(1, offer.getJSONObject(0).getInt("upgradeStatus"));

        DartSide.Reply started = call("startFirmwareUpgrade", device("dev1").put("upgradeInfoBeans", offer));
        assertTrue(started.toString(), started.done && started.error == null);
        // Status 3 ends a successful upgrade; every event up to it carries a progress value.
        CloudSignIn.awaitEvent(events, e -> status(e) == 3);
        List<Integer> progress = new ArrayList<>();
        for (Object event : events) {
            progress.add(((JSONObject) event).getInt("progress"));
        }
        // Every event on the channel is read for progress, so the list must hold exactly these
        // five values, 0, 25, 50, 75 and 100; any other event on this channel during the upgrade
        // would break the match.
        assertEquals(List.of(0, 25, 50, 75, 100), progress);
        assertEquals(3, status(events.get(events.size() - 1)));

        // After the upgrade currentVersion reads 1.1.0 and upgradeStatus has dropped from 1 to 0.
        JSONObject after = ((JSONArray) call("getFirmwareUpgradeInfo", device("dev1")).value).getJSONObject(0);
        assertEquals("1.1.0", after.getString("currentVersion"));
        assertEquals(0, after.getInt("upgradeStatus"));
    }

    @Test
    public void cancelStopsAnUpgradeHeldOnItsWarning() throws Exception {
        JSONArray offer = (JSONArray) call("getFirmwareUpgradeInfo", device("cam1")).value;
        call("startFirmwareUpgrade", device("cam1").put("upgradeInfoBeans", offer));
        // The cam upgrade stops at status 2, and getUpgradeProgress reports the firmware's warning
        // text as statusText until the upgrade is cancelled.
        CloudSignIn.awaitEvent(events, e -> status(e) == 2);
        JSONObject held = (JSONObject) call("getUpgradeProgress", device("cam1")).value;
        assertEquals(2, held.getInt("status"));
        assertEquals("low battery", held.getString("statusText"));

        assertTrue(call("cancelFirmwareUpgrade", device("cam1")).error == null);
        // The cancel is reported as status 4 with errorCode UPGRADE_CANCELLED, the version stays
        // 1.0.0, and a second cancel errors with UPGRADE_NOT_RUNNING.
        CloudSignIn.awaitEvent(events, e -> status(e) == 4);
        assertEquals("UPGRADE_CANCELLED", ((JSONObject) events.get(events.size() - 1)).getString("errorCode"));
        assertEquals("1.0.0", ((JSONArray) call("getFirmwareUpgradeInfo", device("cam1")).value)
                .getJSONObject(0).getString("currentVersion"));
        assertEquals("UPGRADE_NOT_RUNNING", call("cancelFirmwareUpgrade", device("cam1")).error.code);
    }

    @Test
    public void autoUpgradeSwitchReadsBackAndDeviceIdIsRequired() throws Exception {
        call("changeAutoUpgradeSwitchState", device("dev1").put("state", true));
        // The switch state is written as a boolean but reads back as 1 or 0.
        assertEquals(1, call("getAutoUpgradeSwitchState", device("dev1")).value);
        call("changeAutoUpgradeSwitchState", device("dev1").put("state", false));
        assertEquals(0, call("getAutoUpgradeSwitchState", device("dev1")).value);

        // An empty args object, with no deviceId, fails with code "400".
        assertEquals("400", call("getFirmwareUpgradeInfo", new JSONObject()).error.code);
    }

    private DartSide.Reply call(String method, JSONObject args) {
        return dart.call(CHANNEL, JSONMethodCodec.INSTANCE, method, args, 5000);
    }

    private static JSONObject device(String devId) throws Exception {
        return new JSONObject().put("deviceId", devId);
    }

    private static int status(Object event) {
        // Events that are not JSON objects, or lack a status, map to -1 so no awaited status check
        // ever matches them.
        return event instanceof JSONObject ? ((JSONObject) event).optInt("status", -1) : -1;
    }
}
