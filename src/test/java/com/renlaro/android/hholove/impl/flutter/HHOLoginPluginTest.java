/*
 * Calls login.onLoginSuccess on the login channel with a user JSON and checks where the login
 * lands. On success LoginApi must report a login with the given userId, and the backend must map
 * that numeric userId to the SDK user's uid. A payload holding only userId is refused with error
 * code "-6".
 */
package com.renlaro.android.hholove.impl.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calverex.smart.home.sdk.ThingHomeSdk;
import com.renlaro.android.common.login.api.LoginApi;
import com.renlaro.android.hholove.AppLauncher;
import com.renlaro.android.hholove.DartSide;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.JSONMethodCodec;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HHOLoginPluginTest {
    private static final String CHANNEL = "com.flutter.hho.HHOFlutterLogin";

    @Test
    public void onLoginSuccessLogsTheUserInEverywhere() throws Exception {
        DartSide dart = new DartSide(AppLauncher.start());
        JSONObject user = new JSONObject("{\"userId\":\"1001\",\"token\":\"tok\",\"countryCode\":\"86\",\"nick\":\"ann\",\"outerPassword\":\"pw\"}");

        // Waits up to 15 s because this one call must complete both the app login and the SDK
        // login checked below.
        DartSide.Reply reply = dart.call(CHANNEL, JSONMethodCodec.INSTANCE, "login.onLoginSuccess", user, 15000);

        assertTrue(reply.toString(), reply.error == null && reply.done);
        assertTrue(LoginApi.getInstance().isLoggedIn());
        assertEquals("1001", LoginApi.getInstance().getUid());
        // tuyaUids is keyed by the userId parsed as a long (1001L) and must hold the uid of the
        // SDK's current user.
        assertEquals(ThingHomeSdk.getUserInstance().getUser().getUid(), AppLauncher.backend.tuyaUids.get(1001L));
    }

    @Test
    public void onLoginSuccessWithoutCountryCodeIsRefused() throws Exception {
        DartSide dart = new DartSide(AppLauncher.start());

        DartSide.Reply reply = dart.call(CHANNEL, JSONMethodCodec.INSTANCE, "login.onLoginSuccess", new JSONObject("{\"userId\":\"1001\"}"), 5000);

        // Only userId is given, so countryCode is among the missing fields; the refusal comes back
        // as code "-6" rather than as a thrown exception.
        assertEquals("-6", reply.error.code);
    }
}
