package com.renlaro.android.hholove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.blankj.utilcode.util.Utils;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.StandardMethodCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app starts as the start command starts it: application, launcher activity, channels. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startsTheAppAndAnswersItsChannels() throws Exception {
        DartExecutor messenger = AppLauncher.start();

        assertTrue(Utils.getApp() instanceof HHOLoveApplication);
        assertTrue(HHOLoveApplication.instance.flutterEngineGroup != null);
        assertTrue(messenger.getPlatformChannels().contains("com.flutter.hho.HHOFlutterLogin"));
        DartSide.Reply unknown = new DartSide(messenger).call("no.such.Channel", StandardMethodCodec.INSTANCE, "x", null, 1000);
        assertEquals("not implemented", unknown.toString());
    }
}
