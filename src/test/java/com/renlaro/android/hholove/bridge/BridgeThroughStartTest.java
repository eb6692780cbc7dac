/*
 * Drives the app's bridge end to end under Robolectric: before each test the app is started
 * through AppLauncher, and each test sends "module.method" calls with JSON arguments through
 * DartSide and checks the reply's done flag, value or error code. Several tests also check what a
 * call left behind: Robolectric's captured logs, the logs LogProducerClient records as sent, files
 * in the cache and files directories, objects kept in AppLauncher.oss, and events on a listened
 * stream. Login and privacy state are set by their own calls before the checks that rely on them,
 * so the order inside a test matters.
 */
package com.renlaro.android.hholove.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.Base64;

import androidx.test.platform.app.InstrumentationRegistry;

import com.aliyun.sls.android.producer.LogProducerClient;
import com.blankj.utilcode.util.ActivityUtils;
import com.calverex.smart.home.sdk.ThingHomeSdk;
import com.renlaro.android.hholove.AppLauncher;
import com.renlaro.android.hholove.DartSide;
import com.renlaro.android.hholove.bridge.core.HybridBridge;
import com.renlaro.android.hholove.sls.DynamicSlsConfigManager;
import com.ss.android.ugc.aweme.ShareActivity;

import io.flutter.plugin.common.JSONMethodCodec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/** The bridge's modules through the app's start: "module.method" on the bridge channel. */
@RunWith(RobolectricTestRunner.class)
public class BridgeThroughStartTest {
    /**
     * Replaced in setUp before every test, so no test reuses another's DartSide.
     */
    DartSide dart;

    @Before
    public void setUp() throws Exception {
        // The app is started again for every test, and the DartSide wraps what start returns so
        // calls reach that app's channels.
        dart = new DartSide(AppLauncher.start());
    }

    /**
     * Every module call in this class uses HybridBridge.CHANNEL with the JSON codec and a limit of
     * 5000; calls that need another channel or limit call dart.call directly.
     */
    DartSide.Reply call(String method, JSONObject arguments) {
        return dart.call(HybridBridge.CHANNEL, JSONMethodCodec.INSTANCE, method, arguments, 5000);
    }

    @Test
    public void accountAnswersFromTheStoredLoginUntilLogout() throws Exception {
        JSONObject user = new JSONObject("{\"userId\":\"1002\",\"token\":\"tok2\",\"countryCode\":\"86\",\"nick\":\"bo\",\"outerPassword\":\"pw\"}");
        // Login goes through its own channel with a longer limit of 15000, and must be done before
        // isLogin can answer true.
        assertTrue(dart.call("com.flutter.hho.HHOFlutterLogin", JSONMethodCodec.INSTANCE, "login.onLoginSuccess", user, 15000).done);
        assertEquals("{\"isLogin\":true}", call("account.isLogin", null).value.toString());
        // updateUserInfo stores the user at once; with no nick the account id is the mobile.
        call("account.updateUserInfo", new JSONObject(user.toString()).put("nick", "").put("mobile", "13800000000"));

        // The profile reflects the updateUserInfo call above, so the nick check expects the mobile
        // number.
        JSONObject profile = (JSONObject) call("account.getUserProfile", null).value;
        assertEquals("1002", profile.getString("userId"));
        assertEquals("tok2", profile.getString("token"));
        assertEquals("13800000000", profile.getString("nick"));
        // The profile's tuyaId must match the uid of the user the home SDK holds after login.
        assertEquals(ThingHomeSdk.getUserInstance().getUser().getUid(), profile.getString("tuyaId"));

        DartSide.Reply logout = call("account.logout", null);
        // The reply's text is the failure message, and the logout must finish with no error before
        // isLogin is checked again.
        assertTrue(logout.toString(), logout.done && logout.error == null);
        assertEquals("{\"isLogin\":false}", call("account.isLogin", null).value.toString());
    }

    @Test
    public void appStoreReviewAnswersWithNoReviewToShow() {
        // Without a Play Store Play's review request failed at attach, so there is no review to
        // show; the call is still answered.
        assertTrue(dart.call(HybridBridge.CHANNEL, JSONMethodCodec.INSTANCE, "review.openAppStoreReview", new JSONObject(), 1000).done);
        // Only the last entry under "ReviewApi" is checked, so earlier entries under that tag do
        // not affect the test.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ReviewApi");
        assertEquals("reviewInfo == null", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void slsLogWaitsForTheStsKeysAndIsThenSent() throws Exception {
        // The backend's address reaches the STS service with the startup tasks, behind the privacy gate.
        RuntimeEnvironment.getApplication().getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
                .edit().putBoolean("flutter.agreed_privacy", true).commit();
        // The privacy call follows the stored agreement flag, so the startup tasks behind the gate
        // can run.
        assertTrue(call("privacy.agreed", new JSONObject()).done);
        // Drop any keys fetched before, as a refresh does; the new ones come from the backend.
        DynamicSlsConfigManager.getInstance().refreshConfiguration();
        // arg1 "feeder" is the key sentWith looks for; the other fields are compared after
        // sending.
        JSONObject log = new JSONObject().put("arg1", "feeder").put("arg2", "feed").put("arg5", "")
                .put("args", "{\"grams\":12}");
        assertTrue(call("monitor.sls", log).done);
        // Right after the call nothing is sent yet, because the log is held until the new keys
        // arrive.
        assertNull(sentWith("feeder"));

        // Polls for up to 5000 of wall-clock milliseconds, idling 20 each round; if the log never
        // arrives, sentWith returns null and the next line throws a NullPointerException rather
        // than failing an assertion.
        long end = System.currentTimeMillis() + 5000;
        while (sentWith("feeder") == null && System.currentTimeMillis() < end) {
            DartSide.idle(20);
        }
        Map<String, String> sent = sentWith("feeder");
        assertEquals("feed", sent.get("arg2"));
        assertEquals("{\"grams\":12}", sent.get("args"));
        assertEquals("project-p-app-log", sent.get("__project__"));
        // The access key id in the sent log must be one the test backend issued as SLS
        // credentials, which shows the refreshed keys were used.
        assertTrue(AppLauncher.backend.slsCredentials.containsKey(sent.get("__access_key_id__")));
    }

    @Test
    public void getSystemInfoReportsTheDevice() throws Exception {
        // No privacy agreement is stored in this test, which is why deviceId is expected to be
        // absent below.
        JSONObject info = (JSONObject) call("basics.getSystemInfo", null).value;
        assertEquals("android", info.getString("platform"));
        assertTrue(info.getString("system").startsWith("Android "));
        assertTrue(info.getInt("screenWidth") > 0);
        // Before the privacy agreement the device id is not read.
        assertFalse(info.has("deviceId"));
    }

    @Test
    public void uploadedObjectDownloadsAgainAndDeleteRemovesIt() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File source = new File(dir, "pet.txt");
        Files.write(source.toPath(), "whiskers".getBytes(StandardCharsets.UTF_8));
        // The same STS fields, bucket and object key serve upload, download and delete; only
        // fileName changes.
        JSONObject args = new JSONObject().put("accessKeyId", "id").put("accessKeySecret", "secret")
                .put("securityToken", "token").put("bucketName", "pets").put("objectKey", "cats/pet.txt")
                .put("fileName", source.getPath());
        assertNull(call("oss.upload", args).error);
        File target = new File(dir, "back.txt");
        // The local file is switched to a new target, so the download must write the bytes itself
        // rather than find the source file.
        args.put("fileName", target.getPath());
        assertNull(call("oss.download", args).error);
        assertEquals("whiskers", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
        assertNull(call("oss.delete", args).error);
        // After delete, a second download of the same key fails with the code "NoSuchKey".
        assertEquals("NoSuchKey", call("oss.download", args).error.code);
    }

    @Test
    public void logUploadWithoutStsTokenIsRefused() throws Exception {
        // Only accessKeyId is given; with no securityToken the call is refused with this code.
        DartSide.Reply reply = call("logger.upload", new JSONObject().put("accessKeyId", "id"));
        assertEquals("MISSING_STS_TOKEN", reply.error.code);
    }

    @Test
    public void logUploadPutsTheZippedLogIntoOss() throws Exception {
        JSONObject sts = new JSONObject().put("accessKeyId", "k1").put("accessKeySecret", "s1")
                .put("securityToken", "t1").put("bucketName", "logs");
        // The reply's url locates the uploaded log; its path, prefixed with the bucket name, is
        // the key in AppLauncher.oss.objects, so a url path "/a/log.zip" looks up
        // "logs/a/log.zip".
        String url = ((JSONObject) call("logger.upload", sts).value).getString("url");
        // The upload is expected to be the log.zip file in the app's files directory, compared
        // byte for byte.
        byte[] zip = Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "log.zip").toPath());
        assertArrayEquals(zip, AppLauncher.oss.objects.get("logs" + Uri.parse(url).getPath()).content);
    }

    @Test
    public void pcmPlaysToTheEndAndReplies() throws Exception {
        File pcm = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.pcm");
        // 3200 zero bytes are written, so the file plays silence; the reply must be done with no
        // error.
        Files.write(pcm.toPath(), new byte[3200]);
        DartSide.Reply reply = call("media.playPCM", new JSONObject().put("fileName", pcm.getPath()));
        assertTrue(reply.toString(), reply.done && reply.error == null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void subjectMaskIsWhiteOnTheSubjectAndBlackElsewhere() throws Exception {
        // A 4 by 4 blue image with one red pixel at (1, 1) gives the model a single small subject.
        Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        image.setPixel(1, 1, Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The image is sent as a PNG data URL, while the mask comes back as a JPG data URL whose
        // prefix is cut off before decoding.
        JSONObject args = new JSONObject().put("imageBase64", "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        String mask = ((JSONObject) call("ai.generateSubjectMask", args).value).getString("imageBase64");
        byte[] jpg = Base64.decode(mask.substring("data:image/jpg;base64,".length()), Base64.NO_WRAP);
        Bitmap decoded = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
        // JPG compression shifts colours, so thresholds are used: the subject pixel's red channel
        // above 200 means white, the corner (3, 3) below 50 means black.
        assertTrue(Color.red(decoded.getPixel(1, 1)) > 200);
        assertTrue(Color.red(decoded.getPixel(3, 3)) < 50);
    }

    @Test
    public void subjectMaskIsUnsupportedWithoutPlayServices() {
        // The whole answer must be exactly one field, isSupported false.
        assertEquals("{\"isSupported\":false}", call("ai.isSubjectMaskSupported", null).value.toString());
    }

    @Test
    public void wxShareAnswersAtOnce() {
        DartSide.Reply reply = call("share.wx", null);
        // Sharing to WeChat replies done with no error and no value.
        assertTrue(reply.done && reply.error == null && reply.value == null);
    }

    @Test
    public void douyinShareAnswersWhatDouYinAnswered() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lunch.mp4");
        Files.write(video.toPath(), new byte[64]);
        JSONObject args = new JSONObject().put("videoUrl", video.getPath()).put("title", "Cat at lunch");
        // A successful share prints as "success null": done with a null value.
        assertEquals("success null", call("share.douyin", args).toString());
        // A path that does not exist makes the share fail with ShareActivity.ERR_NO_VIDEO as the
        // error code string.
        args.put("videoUrl", video.getPath() + ".gone");
        assertEquals(String.valueOf(ShareActivity.ERR_NO_VIDEO), call("share.douyin", args).error.code);
    }

    @Test
    public void pageLifeStreamFollowsTheActivity() {
        // Listening starts before the pause, so both lifecycle changes are captured in order.
        List<Object> events = dart.listen("HHOPageLifeFlutterStream", JSONMethodCodec.INSTANCE, null);
        Activity activity = ActivityUtils.getTopActivity();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        // Idling lets queued stream events reach the list before it is compared.
        DartSide.idle(0);
        assertEquals("[{\"pageLifeState\":\"willDisappear\"}, {\"pageLifeState\":\"appear\"}]", events.toString());
    }

    /**
     * Returns the first recorded sent log whose arg1 equals the given value, or null when none
     * does.
     */
    static Map<String, String> sentWith(String arg1) {
        for (Map<String, String> sent : LogProducerClient.sentLogs()) {
            if (arg1.equals(sent.get("arg1"))) {
                return sent;
            }
        }
        return null;
    }
}
