/*
 * Drives the camera plugin's JSON method channel against two cameras: cam1 is online with 320x240
 * video and cam2 is offline. setUp signs in, starts the app, subscribes to HHOP2PFlutterStream for
 * p2pState events and loads the home with tuya.getHome. The main test walks one connection through
 * preview, detection, snapshot, recording, mute, clarity and talk. It checks each step against the
 * camera object reached through HomeApi. The other tests cover a connect cancelled by a second one
 * and the retry on the offline camera.
 */
package com.renlaro.android.hholove.impl.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;

import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;
import com.calverex.smart.camera.middleware.p2p.IThingSmartCameraP2P;
import com.renlaro.android.hholove.AppLauncher;
import com.renlaro.android.hholove.DartSide;
import com.renlaro.android.hholove.impl.HomeApi;

import io.flutter.plugin.common.JSONMethodCodec;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class P2PPluginTest {
    private static final String CHANNEL = "com.flutter.p2p.MethodChannel";
    private static final String SETTINGS = "{\"products\":[{\"id\":\"cam\",\"name\":\"Feeder cam\",\"category\":\"sp\",\"schema\":[]}],"
            + "\"devices\":[{\"devId\":\"cam1\",\"productId\":\"cam\",\"name\":\"Feeder\",\"online\":true,"
            + "\"skills\":{\"p2pType\":4,\"videoWidth\":320,\"videoHeight\":240},\"bindTo\":\"app-7\"},"
            + "{\"devId\":\"cam2\",\"productId\":\"cam\",\"name\":\"Porch\",\"online\":false,"
            + "\"skills\":{\"p2pType\":4},\"bindTo\":\"app-7\"}]}";

    private DartSide dart;
    private List<Object> events;

    @Before
    public void setUp() throws Exception {
        CloudSignIn.signIn(SETTINGS, "app-7");
        dart = new DartSide(AppLauncher.start());
        events = dart.listen("HHOP2PFlutterStream", JSONMethodCodec.INSTANCE, null);
        dart.call("com.flutter.tuya.MethodChannel", JSONMethodCodec.INSTANCE, "tuya.getHome", new JSONObject(), 5000);
    }

    @Test
    public void previewSnapshotRecordMuteAndClarity() throws Exception {
        // The Flutter screen embeds the live view, which attaches the frame listener.
        AppLauncher.activity.getFlutterEngine().getPlatformViewsController().createView(AppLauncher.activity,
                "com.flutter.p2p.ORealtimeVideoView", 1, new JSONObject().put("devId", "cam1"));
        assertNull(call("p2p.connect", cam("cam1")).error);
        CloudSignIn.awaitEvent(events, e -> "VideoFrameRate".equals(state(e)));
        // A callbackCount above 0 shows frames reached the listener that the created view
        // attached.
        assertTrue(((JSONObject) call("p2p.frameStats", cam("cam1")).value).getLong("callbackCount") > 0);
        // Detections come on their own stream, subscribed just before startDetect so none is
        // missed.
        List<Object> detections = dart.listen("HHOP2PDetectFlutterStream", JSONMethodCodec.INSTANCE, null);
        assertNull(call("p2p.startDetect", cam("cam1")).error);
        // Waits until some detection list contains a box whose className is cat.
        CloudSignIn.awaitEvent(detections, e -> ((JSONObject) e).optJSONArray("detections").toString().contains("\"className\":\"cat\""));
        assertNull(call("p2p.stopDetect", cam("cam1")).error);
        // The connect completes before its Connected event is sent, so Connected may come after the preview's events.
        List<String> states = events.stream().map(P2PPluginTest::state).filter(s -> !"VideoFrameRate".equals(s))
                .distinct().collect(java.util.stream.Collectors.toList());
        // Only distinct states other than VideoFrameRate are compared: Connecting must come first
        // and Previewing before FirstFrame, while Connected only has to appear.
        assertEquals("Connecting", states.get(0));
        assertTrue(states.containsAll(java.util.Arrays.asList("Connected", "Previewing", "FirstFrame")));
        assertTrue(states.indexOf("Previewing") < states.indexOf("FirstFrame"));

        File cover = new File(Files.createTempDirectory("cover").toFile(), "cover.jpg");
        // snapshot answers with the coverPath it was given; the file is then decoded bounds-only,
        // which reads width and height without loading pixels, to check 320x240.
        assertEquals(cover.getPath(), call("p2p.snapshot", cam("cam1").put("coverPath", cover.getPath())).value);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cover.getPath(), options);
        assertEquals(320, options.outWidth);
        assertEquals(240, options.outHeight);

        // startRecord answers a .jpg path and stopRecord an .mp4 path; the 300 ms sleep between
        // them is there so the video file is non-empty.
        String started = (String) call("p2p.startRecord", cam("cam1")).value;
        Thread.sleep(300);
        File video = new File((String) call("p2p.stopRecord", cam("cam1")).value);
        assertTrue(started.endsWith(".jpg") && video.getName().endsWith(".mp4") && video.length() > 0);

        // The camera object is taken from the home model so each plugin call's effect can be read
        // back from the camera itself.
        IThingSmartCameraP2P camera = HomeApi.getInstance().getHomeModel().getDeviceById("cam1").getCameraModel().cameraP2P;
        assertNull(call("p2p.setMute", cam("cam1").put("mute", false)).error);
        // mute false reads back from the camera as 0.
        assertEquals(0, camera.getMute());
        assertNull(call("p2p.setClarity", cam("cam1").put("hd", false)).error);
        AtomicReference<String> clarity = new AtomicReference<>();
        // getVideoClarity answers through a callback, so the result is polled for up to 100 x 20
        // ms = 2 s.
        camera.getVideoClarity(new OperationDelegateCallBack() {
            @Override
            public void onSuccess(int sessionId, int requestId, String data) {
                clarity.set(data);
            }

            @Override
            public void onFailure(int sessionId, int requestId, int errCode) {
            }
        });
        for (int i = 0; i < 100 && clarity.get() == null; i++) {
            Thread.sleep(20);
        }
        // Setting hd false reads back as clarity "2".
        assertEquals("2", clarity.get());

        assertNull(call("p2p.startAudioTalk", cam("cam1")).error);
        assertTrue(camera.isTalking());
        assertNull(call("p2p.stopAudioTalk", cam("cam1")).error);
        assertFalse(camera.isTalking());

        // A deviceId absent from the home gives code "404".
        assertEquals("404", call("p2p.connect", cam("nope")).error.code);
    }

    @Test
    public void aSecondConnectCancelsTheFirst() throws Exception {
        // The first connect is sent with a 0 ms wait; once the second connect succeeds, the first
        // one's reply must carry CANCELLED.
        DartSide.Reply first = dart.call(CHANNEL, JSONMethodCodec.INSTANCE, "p2p.connect", cam("cam1"), 0);
        assertNull(call("p2p.connect", cam("cam1")).error);
        assertEquals("CANCELLED", first.error.code);
    }

    @Test
    public void aFailedConnectIsRetriedOnceThenFails() throws Exception {
        // cam2 is offline, so connect fails with "500"; with one retry there are two attempts,
        // each emitting a ConnectError.
        assertEquals("500", call("p2p.connect", cam("cam2")).error.code);
        // Each failure errors the connect before its ConnectError event and SLS log are sent.
        CloudSignIn.awaitEvent(events, e -> events.stream().filter(x -> "ConnectError".equals(state(x))).count() == 2);
        assertEquals(2, events.stream().filter(e -> "ConnectError".equals(state(e))).count());
    }

    private DartSide.Reply call(String method, JSONObject args) {
        return dart.call(CHANNEL, JSONMethodCodec.INSTANCE, method, args, 8000);
    }

    /**
     * The plugin's methods here take the camera as deviceId.
     */
    private static JSONObject cam(String devId) throws Exception {
        return new JSONObject().put("deviceId", devId);
    }

    private static String state(Object event) {
        // Non-JSON events give null, which the equals checks never match.
        return event instanceof JSONObject ? ((JSONObject) event).optString("p2pState") : null;
    }
}
