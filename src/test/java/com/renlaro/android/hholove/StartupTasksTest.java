/*
 * Sets the flutter.agreed_privacy preference and sends privacy.agreed on the bridge channel. It
 * then reads the captured log to check that the TuYa init end line comes before initTicketSDK. It
 * also checks that Fresco is initialised and that the STS URL is built from the hho.backend.url
 * system property.
 */
package com.renlaro.android.hholove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.renlaro.android.hholove.util.NetworkConfigHelper;

import io.flutter.plugin.common.JSONMethodCodec;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartupTasksTest {

    @Test
    public void privacyAgreedRunsTheStartupTasksInPriorityOrder() throws Exception {
        DartSide dart = new DartSide(AppLauncher.start());
        // The key uses the "flutter." prefix in FlutterSharedPreferences. commit writes
        // synchronously, so the flag is set before the call.
        RuntimeEnvironment.getApplication().getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
                .edit().putBoolean("flutter.agreed_privacy", true).commit();
        // Clearing the log means indexOf only finds lines written during this call.
        ShadowLog.clear();

        DartSide.Reply reply = dart.call("com.flutter.hho.bridge", JSONMethodCodec.INSTANCE, "privacy.agreed", new JSONObject(), 5000);

        assertTrue(reply.toString(), reply.done && reply.error == null);
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            messages.add(item.msg);
        }
        int tuya = messages.indexOf("[ TuYaSDK ] [ init end ]");
        int douYin = messages.indexOf("initTicketSDK");
        // indexOf returns -1 when a line is missing, so this single check also requires both lines
        // to be present.
        assertTrue(messages.toString(), tuya >= 0 && douYin > tuya);
        assertTrue(Fresco.hasBeenInitialized());
        // The expected URL is the property's value with the path appended directly, with no
        // separator added.
        assertEquals(System.getProperty("hho.backend.url") + "feeds/sts/sls-authorization", NetworkConfigHelper.getStsUrlStatic());
    }
}
