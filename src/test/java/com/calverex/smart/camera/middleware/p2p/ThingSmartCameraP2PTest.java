/*
 * Robolectric tests that drive the camera SDK against CloudStandIn, a cloud that answers from a
 * JSON settings file. homeWithCamera installs that transport, logs in, then creates a home and
 * loads it so the bound cameras become known. Each SDK operation goes through call, which turns
 * its OperationDelegateCallBack into a string and pumps the main looper until the answer arrives.
 * The tests cover a full connect, preview, snapshot and record session, an unknown device, a
 * status callback that must survive a garbage collection, and the different failure codes connect
 * and connect2 give for an offline camera.
 */
package com.calverex.smart.camera.middleware.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.os.Looper;

import com.calverex.cloud.standin.CloudStandIn;
import com.calverex.smart.android.camera.sdk.ThingIPCSdk;
import com.calverex.smart.android.camera.sdk.bean.CameraStatus;
import com.calverex.smart.android.network.ThingSmartNetWork;
import com.calverex.smart.android.user.api.ILoginCallback;
import com.calverex.smart.android.user.bean.User;
import com.calverex.smart.camera.camerasdk.bean.ThingAudioFrameInfo;
import com.calverex.smart.camera.camerasdk.bean.ThingVideoFrameInfo;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.IRegistorIOTCListener;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;
import com.calverex.smart.camera.ipccamerasdk.bean.ConfigCameraBean;
import com.calverex.smart.camera.ipccamerasdk.p2p.ICameraP2P;
import com.calverex.smart.home.sdk.ThingHomeSdk;
import com.calverex.smart.home.sdk.bean.HomeBean;
import com.calverex.smart.home.sdk.callback.IThingHomeResultCallback;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThingSmartCameraP2PTest {
    /**
     * Two cameras of one product, both bound to the same "app-7" that homeWithCamera logs in with.
     * cam1 is online, and its videoWidth and videoHeight of 320 and 240 match the sizes the
     * assertions below expect. cam0 is offline and is used only by the connect2 test.
     */
    private static final String SETTINGS = "{\"products\":[{\"id\":\"cam\",\"name\":\"Feeder cam\",\"category\":\"sp\",\"schema\":[]}],"
            + "\"devices\":[{\"devId\":\"cam1\",\"productId\":\"cam\",\"name\":\"Feeder\",\"online\":true,"
            + "\"skills\":{\"p2pType\":4,\"videoWidth\":320,\"videoHeight\":240},\"bindTo\":\"app-7\"},"
            + "{\"devId\":\"cam0\",\"productId\":\"cam\",\"name\":\"Porch\",\"online\":false,\"skills\":{\"p2pType\":4},\"bindTo\":\"app-7\"}]}";

    @Test
    public void connectPreviewSnapshotRecordThroughTheCameraHandle() throws Exception {
        homeWithCamera();
        // The handle is created for cam1, and connect below still names the device again.
        IThingSmartCameraP2P camera = ThingIPCSdk.getCameraInstance().createCameraP2P("cam1");
        AtomicReference<ThingVideoFrameInfo> frame = new AtomicReference<>();
        IRegistorIOTCListener view = new IRegistorIOTCListener() {
            @Override
            public void onSessionStatusChanged(Object c, int sessionId, int status) {
            }

            @Override
            public void receiveFrameYUVData(int sessionId, ByteBuffer y, ByteBuffer u, ByteBuffer v, ThingVideoFrameInfo info, Object extra) {
                frame.set(info);
            }

            @Override
            public void receivePCMData(int sessionId, ByteBuffer pcm, ThingAudioFrameInfo info, Object extra) {
            }
        };
        // Registers the listener whose receiveFrameYUVData keeps the latest frame info that the
        // width check reads.
        camera.generateCameraView(view);
        // call maps an empty or purely numeric success payload to "ok", so this passes whatever
        // session number connect reports.
        assertEquals("ok", call(cb -> camera.connect("cam1", cb)));
        assertTrue(camera.isConnecting());
        // a second connect while connected is answered at once
        assertEquals("ok", call(cb -> camera.connect("cam1", cb)));
        assertEquals("ok", call(cb -> camera.startPreview(4, cb)));
        // Frames arrive on another thread, so this polls for up to three seconds. If none arrives,
        // frame.get() is null and the next line throws NullPointerException instead of failing an
        // assertion.
        long end = System.currentTimeMillis() + 3000;
        while (frame.get() == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(320, frame.get().nWidth);

        File dir = Files.createTempDirectory("cam").toFile();
        // snapshot answers with the written image's path, which call returns unchanged because it
        // is not numeric.
        String shot = call(cb -> camera.snapshot(dir.getPath(), RuntimeEnvironment.getApplication(), cb));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only the header is read: outWidth and outHeight are filled
        // without decoding any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(shot, options);
        assertEquals(320, options.outWidth);
        assertEquals(240, options.outHeight);

        // the start answers the recording's thumbnail, the stop its video
        String thumb = call(cb -> camera.startRecordLocalMp4(dir.getPath(), "r.mp4", RuntimeEnvironment.getApplication(), cb));
        // Gives the recording 300 ms of frames before it is stopped.
        Thread.sleep(300);
        // stopRecordLocalMp4 takes only a callback, so the method reference fits Op directly.
        String video = call(camera::stopRecordLocalMp4);
        // The thumbnail path ends in r.jpg, which is the video name with its extension swapped.
        assertTrue(thumb.endsWith("r.jpg") && new File(thumb).length() > 0 && video.endsWith("r.mp4"));
        // 320 * 240 * 3 / 2 = 115200 bytes is the size of one 320x240 YUV 4:2:0 frame, so the MP4
        // must be larger than a single raw frame.
        assertTrue(new File(video).length() > 320 * 240 * 3 / 2);

        assertEquals("ok", call(cb -> camera.setMute(0, cb)));
        assertEquals(0, camera.getMute());
        assertEquals("ok", call(cb -> camera.setVideoClarity(2, cb)));
        // disconnect succeeds with the text "success", which call passes through because it is
        // neither empty nor numeric.
        assertEquals("success", call(cb -> camera.disconnect(cb)));
        // After a disconnect, the handle refuses a preview with error -10002.
        assertEquals("fail -10002", call(cb -> camera.startPreview(4, cb)));
    }

    @Test
    public void unknownDeviceFailsToConnect() {
        IThingSmartCameraP2P camera = ThingIPCSdk.getCameraInstance().createCameraP2P("nope");
        // createCameraP2P accepts an id the cloud does not know. The failure shows only at
        // connect, as -3.
        assertEquals("fail -3", call(cb -> camera.connect("nope", cb)));
    }

    @Test
    public void statusCallbackStillFiresAfterAGarbageCollection() {
        IThingSmartCameraP2P camera = ThingIPCSdk.getCameraInstance().createCameraP2P("nope");
        AtomicReference<CameraStatus> status = new AtomicReference<>();
        // The method reference is held only by the camera handle, so System.gc() would collect it
        // if the handle kept it weakly.
        camera.setCameraStatusUpdateCallback(status::set);
        System.gc();
        // The connect's answer is thrown away; only the status update it triggers is checked,
        // while call pumps the main looper.
        call(cb -> camera.connect("nope", cb));
        assertNotNull(status.get());
    }

    @Test
    public void anOfflineCamerasTimeoutIsFoldedIntoMinus3ButNotForConnect2() throws Exception {
        homeWithCamera();
        // newCamera gives the lower-level ICameraP2P, set up through createDevice with a
        // ConfigCameraBean. The bean names cam0 as both device and P2P id, with type 4 to match
        // its p2pType in SETTINGS.
        ICameraP2P camera = ThingIPCSdk.newCamera();
        ConfigCameraBean bean = new ConfigCameraBean();
        bean.setDevId("cam0");
        bean.setP2pId("cam0");
        bean.setP2pType(4);
        assertEquals("ok", call(cb -> camera.createDevice(cb, bean)));
        // cam0 is offline in SETTINGS. connect reports the failure as -3, while connect2 reports
        // -50.
        assertEquals("fail -3", call(camera::connect));
        assertEquals("fail -50", call(camera::connect2));
    }

    /**
     * Lets call take a lambda or method reference that starts one SDK operation with the callback
     * call supplies.
     */
    private interface Op {
        void run(OperationDelegateCallBack cb);
    }

    /** "ok" for an empty success, the data otherwise, or "fail code". */
    private static String call(Op op) {
        AtomicReference<String> ref = new AtomicReference<>();
        op.run(new OperationDelegateCallBack() {
            @Override
            public void onSuccess(int sessionId, int requestId, String data) {
                // For example, "42", "-1", null and "" all give "ok", while a path such as
                // /tmp/x.jpg is returned as is.
                ref.set(data == null || data.isEmpty() || data.matches("-?\\d+") ? "ok" : data);
            }

            @Override
            public void onFailure(int sessionId, int requestId, int errCode) {
                ref.set("fail " + errCode);
            }
        });
        // Polls for up to five seconds and runs the tasks queued on the main looper each round so
        // callbacks posted there are delivered. On timeout it returns null.
        long end = System.currentTimeMillis() + 5000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return ref.get();
    }

    private static void homeWithCamera() throws Exception {
        File settings = File.createTempFile("cloud", ".json");
        Files.write(settings.toPath(), SETTINGS.getBytes(StandardCharsets.UTF_8));
        // Every SDK request from here on is answered by CloudStandIn from the temp copy of
        // SETTINGS.
        ThingSmartNetWork.setTransport(new CloudStandIn(settings));
        ThingHomeSdk.init(RuntimeEnvironment.getApplication());
        AtomicReference<Object> ref = new AtomicReference<>();
        ThingHomeSdk.getUserInstance().loginOrRegisterWithUid("49", "app-7", "secret", new ILoginCallback() {
            @Override
            public void onSuccess(User user) {
                ref.set(user);
            }

            @Override
            public void onError(String code, String error) {
                ref.set(code);
            }
        });
        // Errors are not checked here: a failed login leaves its code string in ref, and setup
        // carries on.
        await(ref);
        // ref is cleared between steps because await returns as soon as it holds anything.
        ref.set(null);
        ThingHomeSdk.getHomeManagerInstance().createHome("home", 0, 0, "home", new ArrayList<>(), homeCallback(ref));
        // If createHome failed, ref holds an error code string and this cast throws
        // ClassCastException.
        long homeId = ((HomeBean) await(ref)).getHomeId();
        ref.set(null);
        // The home detail is awaited, but its result is not read.
        ThingHomeSdk.newHomeInstance(homeId).getHomeDetail(homeCallback(ref));
        await(ref);
    }

    /**
     * Both outcomes land in the same ref: the bean on success, the error code on failure.
     */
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
     * Same polling as call, for results held as Object. It returns null if nothing arrives within
     * five seconds.
     */
    private static Object await(AtomicReference<Object> ref) {
        long end = System.currentTimeMillis() + 5000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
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
