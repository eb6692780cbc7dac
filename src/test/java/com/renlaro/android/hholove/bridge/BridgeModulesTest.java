package com.renlaro.android.hholove.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import aliyun.oss.OssStandIn;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.renlaro.android.hholove.DartSide;
import com.renlaro.android.hholove.bridge.core.HybridBridge;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.JSONMethodCodec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The bridge's modules, called as Flutter calls them: "module.method" on the bridge channel. */
@RunWith(RobolectricTestRunner.class)
public class BridgeModulesTest {
    static final String PAGE_LIFE = "HHOPageLifeFlutterStream";

    /** Registers the bridge and the page-life stream as EmbeddingActivity does. */
    public static class Host extends FlutterFragmentActivity {
        @Override
        public void configureFlutterEngine(FlutterEngine flutterEngine) {
            flutterEngine.getPlugins().add(new HybridBridge(new BasicsApi(), new HHOMediaApi(), new HHOOssApi(),
                    new LoggerApi(), new MonitorApi(), new PrivacyApi(), new AIApi(), new ShareApi()));
            HHOPageLifeStreamHandler.instance = new HHOPageLifeStreamHandler();
            new EventChannel(flutterEngine.getDartExecutor(), PAGE_LIFE, JSONMethodCodec.INSTANCE)
                    .setStreamHandler(HHOPageLifeStreamHandler.instance);
            ActivityUtils.addActivityLifecycleCallbacks(this, HHOPageLifeStreamHandler.instance);
        }
    }

    ActivityController<Host> controller;
    DartSide dart;

    @Before
    public void setUp() {
        // What utilcode's manifest provider does on a device.
        Utils.init(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(Host.class).setup();
        dart = new DartSide(controller.get().getFlutterEngine().getDartExecutor());
    }

    DartSide.Reply call(String method, JSONObject arguments) {
        return dart.call(HybridBridge.CHANNEL, JSONMethodCodec.INSTANCE, method, arguments, 3000);
    }

    @Test
    public void getSystemInfoReportsTheDevice() throws Exception {
        JSONObject info = (JSONObject) call("basics.getSystemInfo", null).value;
        assertEquals("android", info.getString("platform"));
        assertTrue(info.getString("system").startsWith("Android "));
        assertTrue(info.getInt("screenWidth") > 0);
        // Before the privacy agreement the device id is not read.
        assertFalse(info.has("deviceId"));
    }

    @Test
    public void uploadedObjectDownloadsAgainAndDeleteRemovesIt() throws Exception {
        OssStandIn oss = OssStandIn.start();
        System.setProperty(HHOOssApi.OSS_ENDPOINT_PROPERTY, oss.endpoint());
        File dir = controller.get().getCacheDir();
        File source = new File(dir, "pet.txt");
        Files.write(source.toPath(), "whiskers".getBytes(StandardCharsets.UTF_8));
        JSONObject args = new JSONObject().put("accessKeyId", "id").put("accessKeySecret", "secret")
                .put("securityToken", "token").put("bucketName", "pets").put("objectKey", "cats/pet.txt")
                .put("fileName", source.getPath());
        assertNull(call("oss.upload", args).error);
        File target = new File(dir, "back.txt");
        args.put("fileName", target.getPath());
        assertNull(call("oss.download", args).error);
        assertEquals("whiskers", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
        assertNull(call("oss.delete", args).error);
        assertEquals("NoSuchKey", call("oss.download", args).error.code);
        oss.stop();
    }

    @Test
    public void logUploadWithoutStsTokenIsRefused() throws Exception {
        DartSide.Reply reply = call("logger.upload", new JSONObject().put("accessKeyId", "id"));
        assertEquals("MISSING_STS_TOKEN", reply.error.code);
    }

    @Test
    public void pcmPlaysToTheEndAndReplies() throws Exception {
        File pcm = new File(controller.get().getCacheDir(), "voice.pcm");
        Files.write(pcm.toPath(), new byte[3200]);
        DartSide.Reply reply = call("media.playPCM", new JSONObject().put("fileName", pcm.getPath()));
        assertTrue(reply.toString(), reply.done && reply.error == null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void subjectMaskIsWhiteOnTheSubjectAndBlackElsewhere() throws Exception {
        Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        image.setPixel(1, 1, Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        JSONObject args = new JSONObject().put("imageBase64", "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        String mask = ((JSONObject) call("ai.generateSubjectMask", args).value).getString("imageBase64");
        byte[] jpg = Base64.decode(mask.substring("data:image/jpg;base64,".length()), Base64.NO_WRAP);
        Bitmap decoded = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
        assertTrue(Color.red(decoded.getPixel(1, 1)) > 200);
        assertTrue(Color.red(decoded.getPixel(3, 3)) < 50);
    }

    @Test
    public void subjectMaskIsUnsupportedWithoutPlayServices() {
        assertEquals("{\"isSupported\":false}", call("ai.isSubjectMaskSupported", null).value.toString());
    }

    @Test
    public void wxShareAnswersAtOnce() {
        DartSide.Reply reply = call("share.wx", null);
        assertTrue(reply.done && reply.error == null && reply.value == null);
    }

    @Test
    public void pageLifeStreamFollowsTheActivity() {
        List<Object> events = dart.listen(PAGE_LIFE, JSONMethodCodec.INSTANCE, null);
        controller.pause();
        controller.resume();
        DartSide.idle(0);
        assertEquals("[{\"pageLifeState\":\"willDisappear\"}, {\"pageLifeState\":\"appear\"}]", events.toString());
    }
}
