/*
 * Runs the app's WeChat login over its Flutter login channel, checking the success reply after
 * registration and the error reply after unregistration.
 */
package com.renlaro.android.hholove.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.renlaro.android.hholove.AppLauncher;
import com.renlaro.android.hholove.DartSide;

import io.flutter.plugin.common.JSONMethodCodec;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * login.registerWechatApp / login.wechat through the start (HHOLoginPlugin, LoginApiImpl), the open
 * SDK, the WeChat stand-in and the app's wxapi entry back into loginWithWechat.
 */
@RunWith(RobolectricTestRunner.class)
public class WechatLoginTest {
    private static final String LOGIN = "com.flutter.hho.HHOFlutterLogin";

    @Test
    public void wechatSignInComesBackWithTheCodeWeChatGave() throws Exception {
        DartSide dart = new DartSide(AppLauncher.start());
        // Registering must come first for the later login.wechat to succeed. The reply renders as
        // a success carrying no value.
        assertEquals("success null", dart.call(LOGIN, JSONMethodCodec.INSTANCE, "login.registerWechatApp", null, 2000).toString());

        DartSide.Reply reply = dart.call(LOGIN, JSONMethodCodec.INSTANCE, "login.wechat", null, 5000);
        JSONObject result = (JSONObject) reply.value;
        // The code is produced on the WeChat side, so only its presence is checked. The country
        // must match the default locale's country.
        assertFalse(reply.toString(), result.getString("code").isEmpty());
        assertEquals(Locale.getDefault().getCountry(), result.getString("country"));
    }

    @Test
    public void wechatDenialOfAnUnregisteredAppIsTheLoginError() throws Exception {
        DartSide dart = new DartSide(AppLauncher.start());
        // Unregistering sets up the denial. Its own reply is not checked.
        dart.call(LOGIN, JSONMethodCodec.INSTANCE, "login.unRegisterWechatApp", null, 2000);

        DartSide.Reply reply = dart.call(LOGIN, JSONMethodCodec.INSTANCE, "login.wechat", null, 5000);
        // The denial must come back as a Flutter error whose code is the string -4, not as a
        // success.
        assertEquals(reply.toString(), "-4", reply.error.code);
    }
}
