/*
 * Creates the live-camera platform view through the Flutter engine's PlatformViewsController, as
 * the Dart side would. It checks that the view's Android id is the platform view id. After
 * p2p.connect, frames must reach the view's monitor renderer at cam1's 320x240 size. Creating the
 * view for a devId absent from the home throws NullPointerException.
 */
package com.renlaro.android.hholove.impl.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;

import com.calverex.smart.ipc.yuv.monitor.standin.MonitorFrameRenderer;
import com.huawei.hms.framework.common.ReflectionUtils;
import com.renlaro.android.hholove.AppLauncher;
import com.renlaro.android.hholove.DartSide;

import io.flutter.plugin.common.JSONMethodCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewsController;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ORealtimeVideoViewTest {
    private static final String VIEW_TYPE = "com.flutter.p2p.ORealtimeVideoView";
    private static final String SETTINGS = "{\"products\":[{\"id\":\"cam\",\"name\":\"Feeder cam\",\"category\":\"sp\",\"schema\":[]}],"
            + "\"devices\":[{\"devId\":\"cam1\",\"productId\":\"cam\",\"name\":\"Feeder\",\"online\":true,"
            + "\"skills\":{\"p2pType\":4,\"videoWidth\":320,\"videoHeight\":240},\"bindTo\":\"app-7\"}]}";

    @Test
    public void theLiveViewShowsTheCameraFramesAndAnUnknownDeviceHasNone() throws Exception {
        DartSide dart = new DartSide(AppLauncher.start());
        // Sign-in and the tuya.getHome call both happen before the view is created, so cam1 is in
        // the loaded home when the view looks it up.
        CloudSignIn.signIn(SETTINGS, "app-7");
        List<Object> events = dart.listen("HHOP2PFlutterStream", JSONMethodCodec.INSTANCE, null);
        dart.call("com.flutter.tuya.MethodChannel", JSONMethodCodec.INSTANCE, "tuya.getHome", new JSONObject(), 5000);
        PlatformViewsController views = AppLauncher.activity.getFlutterEngine().getPlatformViewsController();

        // The creation args carry devId; the result is cast to ORealtimeVideoView so its
        // cameraView and monitor fields can be inspected.
        ORealtimeVideoView view = (ORealtimeVideoView) views.createView(AppLauncher.activity, VIEW_TYPE, 7, new JSONObject().put("devId", "cam1"));
        assertSame(view.cameraView, view.getView());
        assertEquals(7, view.getView().getId());
        dart.call("com.flutter.p2p.MethodChannel", JSONMethodCodec.INSTANCE, "p2p.connect", new JSONObject().put("deviceId", "cam1"), 8000);
        // A VideoFrameRate state on the stream shows frames are flowing, so the renderer's frame
        // is read only after it arrives.
        CloudSignIn.awaitEvent(events, e -> e instanceof JSONObject && "VideoFrameRate".equals(((JSONObject) e).optString("p2pState")));
        // The renderer sits in the monitor's private field mRenderer and is read reflectively; its
        // frame must match cam1's skills, videoWidth 320 and videoHeight 240.
        Bitmap frame = ((MonitorFrameRenderer) ReflectionUtils.getFieldObj(view.monitor, "mRenderer")).getFrame();
        assertEquals(320, frame.getWidth());
        assertEquals(240, frame.getHeight());

        try {
            // devId nope is not in the home, so creation must throw NullPointerException; fail()
            // catches the case where it returns normally.
            views.createView(AppLauncher.activity, VIEW_TYPE, 8, new JSONObject().put("devId", "nope"));
            fail();
        } catch (NullPointerException expected) {
            assertTrue(true);
        }
    }
}
