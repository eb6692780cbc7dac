/*
 * Serves the feeder camera's Flutter method channel, two event channels and the live video
 * platform view. onMethodCall resolves the camera model by deviceId and starts an Rx chain for
 * each call, replying on the main thread. A connect runs connectDevice, then startPreview, with
 * the callbacks carrying the generation they began with. Error handling can call recoverAndRetry,
 * which pauses the camera and connects again. previewGeneration and currentDevice are state shared
 * between the call handler and those callbacks: each connect and disconnect bumps the generation,
 * and disconnectStalePreview uses currentDevice to decide whether a superseded connection is
 * closed.
 */
package com.renlaro.android.hholove.impl.flutter;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.Utils;
import com.elvishew.xlog.XLog;
import com.renlaro.android.commonbase.exception.RxException;
import com.renlaro.android.hholove.impl.CameraP2PTask;
import com.renlaro.android.hholove.impl.CameraSettingCompletable;
import com.renlaro.android.hholove.impl.FeederCameraDevice;
import com.renlaro.android.hholove.impl.FeederCameraDeviceModel;
import com.renlaro.android.hholove.impl.HomeApi;
import com.renlaro.android.hholove.impl.IDeviceModel;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.JSONMessageCodec;
import io.flutter.plugin.common.JSONMethodCodec;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;

/**
 * The feeder camera's channel: connect and preview, stop, snapshot, recording, mute, clarity,
 * talk and the live detection. Each connect takes a new generation; callbacks of an older one
 * reply cancelled instead of going on.
 */
public class P2PPlugin implements MethodChannel.MethodCallHandler, FlutterPlugin {

    public MethodChannel methodChannel;
    public EventChannel eventChannel;
    public EventChannel detectEventChannel;
    /**
     * A counter, not a flag: connect and disconnect each increment it, so only the newest
     * connect's number matches.
     */
    public final AtomicInteger previewGeneration = new AtomicInteger();
    /**
     * The camera the newest connect is for.
     */
    public volatile FeederCameraDevice currentDevice;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        // With the JSON codec, numeric arguments arrive as Integer or Long, which is why the calls
        // below read them through Number.
        methodChannel = new MethodChannel(binding.getBinaryMessenger(), "com.flutter.p2p.MethodChannel", JSONMethodCodec.INSTANCE, null);
        methodChannel.setMethodCallHandler(this);
        eventChannel = new EventChannel(binding.getBinaryMessenger(), "HHOP2PFlutterStream", JSONMethodCodec.INSTANCE);
        // Both event channels hand out shared singleton stream handlers rather than ones owned by
        // this plugin.
        eventChannel.setStreamHandler(HHOP2PChangeStreamHandler.getInstance());
        detectEventChannel = new EventChannel(binding.getBinaryMessenger(), "HHOP2PDetectFlutterStream", JSONMethodCodec.INSTANCE);
        detectEventChannel.setStreamHandler(HHOP2PDetectStreamHandler.getInstance());
        // Flutter's platform view must use this view type string to get the live video view.
        binding.getPlatformViewRegistry().registerViewFactory("com.flutter.p2p.ORealtimeVideoView", new NativeViewFactory(JSONMessageCodec.INSTANCE));
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        methodChannel.setMethodCallHandler(null);
        methodChannel = null;
        eventChannel.setStreamHandler(null);
        eventChannel = null;
        detectEventChannel.setStreamHandler(null);
        detectEventChannel = null;
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        String method = call.method;
        // Null when Flutter sent no deviceId; only stopDetect tolerates that.
        String deviceId = call.argument("deviceId");
        // Handled before the device lookup, so detection can be stopped even for a device that has
        // left the home.
        if (method.equalsIgnoreCase("p2p.stopDetect")) {
            HHOP2PDetectHelper.getInstance().stopSession(deviceId);
            result.success(null);
            return;
        }
        // An unknown id, a null id and a device with no camera model all end in the 404 below.
        IDeviceModel deviceModel = deviceId == null ? null : HomeApi.getInstance().getHomeModel().getDeviceById(deviceId);
        FeederCameraDeviceModel device = deviceModel == null ? null : deviceModel.getCameraModel();
        if (device == null) {
            result.error("404", "no camera device " + deviceId, null);
            return;
        }
        // Shared by the calls below: any failure replies code "500" with the throwable's message,
        // which may be null.
        Consumer<Throwable> onError = throwable -> result.error("500", throwable.getMessage(), null);
        if (method.equalsIgnoreCase("p2p.connect")) {
            // clarity 4 is HD, 2 SD; source only tags the logs
            int option = call.hasArgument("clarity") ? ((Number) call.argument("clarity")).intValue() : 4;
            String param = call.hasArgument("source") ? call.argument("source") : "";
            // Set before connecting, so a stale connect that finishes later can see that this
            // camera is the one in use.
            currentDevice = device;
            // If the counter stood at 3, this connect becomes generation 4, and callbacks of
            // generation 3 or lower no longer match.
            connectDevice(device, param, option, result, false, previewGeneration.incrementAndGet());
        } else if (method.equalsIgnoreCase("p2p.stopPreview")) {
            device.stopPlayback().observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultSuccessAction(result, 0), onError);
        } else if (method.equalsIgnoreCase("p2p.disconnect")) {
            // a connect still running for the page that closed is answered cancelled
            previewGeneration.incrementAndGet();
            // Cleared so that disconnectStalePreview disconnects any camera a superseded connect
            // still reaches.
            currentDevice = null;
            device.disconnect().observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultSuccessAction(result, 1), onError);
        } else if (method.equalsIgnoreCase("p2p.snapshot")) {
            String coverPath = call.argument("coverPath");
            // The output goes to the app cache directory; the caller's coverPath and deviceId
            // travel to TuyaCallTask.
            String folder = Utils.getApp().getCacheDir().getPath();
            device.startRecordLocalMp4(folder).observeOn(AndroidSchedulers.mainThread()).subscribe(new TuyaCallTask(result, 1, coverPath, deviceId), onError);
        } else if (method.equalsIgnoreCase("p2p.startRecord")) {
            // Whatever the observable emits is passed to Flutter as the reply.
            device.observeRecordState().observeOn(AndroidSchedulers.mainThread()).subscribe(result::success, onError);
        } else if (method.equalsIgnoreCase("p2p.stopRecord")) {
            device.stopRecordLocalMp4().observeOn(AndroidSchedulers.mainThread()).subscribe(result::success, onError);
        } else if (method.equalsIgnoreCase("p2p.setMute")) {
            // Only a real boolean true mutes; a missing or non-boolean argument unmutes.
            boolean mute = Boolean.TRUE.equals(call.argument("mute"));
            // setMute and setClarity share CameraSettingCompletable and differ only in its last
            // argument.
            Completable.create(new CameraSettingCompletable(device, mute, 0)).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new AudioMuteLogAction(result, deviceId, mute), onError);
        } else if (method.equalsIgnoreCase("p2p.setClarity")) {
            // As with mute, anything but a boolean true asks for the non-HD setting.
            boolean hd = Boolean.TRUE.equals(call.argument("hd"));
            Completable.create(new CameraSettingCompletable(device, hd, 1)).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResultSuccessAction(result, 2), onError);
        } else if (method.equalsIgnoreCase("p2p.startAudioTalk")) {
            Completable.create(new CameraP2PTask(device, 0)).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultSuccessAction(result, 3), onError);
        } else if (method.equalsIgnoreCase("p2p.stopAudioTalk")) {
            Completable.create(new CameraP2PTask(device, 4)).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultSuccessAction(result, 4), onError);
        } else if (method.equalsIgnoreCase("p2p.frameStats")) {
            try {
                // elapsedRealtime is a monotonic clock, so the rates in the stats are not upset by
                // wall-clock changes.
                result.success(HHOP2PChangeStreamHandler.getInstance().buildStatsJson(android.os.SystemClock.elapsedRealtime(), deviceId));
            } catch (JSONException e) {
                result.error("500", e.getMessage(), null);
            }
        } else if (method.equalsIgnoreCase("p2p.startDetect")) {
            HHOP2PDetectHelper helper = HHOP2PDetectHelper.getInstance();
            // skipFrames defaults to 0; a value that is not a number makes the cast throw.
            int skipFrames = call.hasArgument("skipFrames") ? ((Number) call.argument("skipFrames")).intValue() : 0;
            // The detection fields change together under the helper's lock, so a reader holding
            // that lock sees none of them half set.
            synchronized (helper) {
                // The detector is made and preloaded only once; later starts reuse it without
                // waiting for the preload.
                if (helper.detector == null) {
                    helper.detector = HHOCatDetector.getInstance(Utils.getApp());
                    helper.detector.preloadAsync();
                }
                helper.skipFrames = HHOP2PDetectHelper.normalizeSkipFrames(skipFrames, "p2p.startDetect");
                helper.pendingSamples = 0;
                helper.active = false;
                helper.resetSession();
                // The device id is set last, after the session is reset.
                helper.devId = deviceId;
            }
            result.success(null);
        } else {
            // Any other name, compared without case, is not implemented.
            result.notImplemented();
        }
    }

    public void connectDevice(FeederCameraDevice device, String param, int option, MethodChannel.Result result, boolean isRetry, int generation) {
        XLog.d("HHOP2P:connectDevice source=" + param + " generation=" + generation + " retry=" + isRetry);
        // ConnectErrorConsumer gets stage 0 here and 1 in startPreview, so one error handler
        // serves both steps.
        device.connect().observeOn(AndroidSchedulers.mainThread()).subscribe(
                new ConnectAction(this, generation, device, result, param, option, isRetry),
                new ConnectErrorConsumer(this, generation, result, isRetry, device, param, option, 0));
    }

    public void startPreview(FeederCameraDevice device, String param, int option, MethodChannel.Result result, boolean isRetry, int generation) {
        // Per the device interface, setting the quality starts the preview; option is the clarity
        // chosen at connect.
        device.setVideoQuality(option).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new PreviewSuccessAction(this, generation, device, result),
                new ConnectErrorConsumer(this, generation, result, isRetry, device, param, option, 1));
    }

    public boolean isCurrentGeneration(int generation) {
        // Equality only: generation 4 is stale as soon as a connect or disconnect moves the
        // counter to 5.
        return previewGeneration.get() == generation;
    }

    /**
     * Disconnects a camera that a superseded connect reached, unless the newest connect is for the
     * same camera and goes on with it.
     */
    public void disconnectStalePreview(FeederCameraDevice device, String stage, int generation) {
        XLog.d("HHOP2P:disconnectStalePreview " + stage + " generation=" + generation);
        // Compares identity: if the newest connect holds this same camera object, its connection
        // is left open. After p2p.disconnect, currentDevice is null, so the stale camera is
        // disconnected.
        if (device == currentDevice) {
            return;
        }
        // Fire and forget; a failed disconnect is only logged and never reaches Flutter.
        device.disconnect().subscribe(() -> {
        }, throwable -> XLog.e(throwable.getMessage()));
    }

    public static void replyPreviewCancelled(MethodChannel.Result result, String stage, int generation) {
        XLog.d("HHOP2P:preview cancelled " + stage + " generation=" + generation);
        // For example, a stale generation 4 that reaches the connect stage replies "preview
        // superseded at connect, generation 4".
        result.error("CANCELLED", "preview superseded at " + stage + ", generation " + generation, null);
    }

    /**
     * A failure the camera SDK reports may clear with a new P2P handle; any other error is not
     * retried.
     */
    public static boolean isRetryableError(Throwable throwable) {
        // Only RxException counts as retryable; every other throwable goes straight to an error
        // reply.
        return throwable instanceof RxException;
    }

    /**
     * Makes a new P2P handle for the camera, then connects once more as a retry.
     */
    public void recoverAndRetry(FeederCameraDevice device, String param, int option, MethodChannel.Result result, String stage, Throwable throwable, int generation) {
        XLog.d("HHOP2P:recoverAndRetry " + stage + " generation=" + generation + " " + throwable.getMessage());
        // pause runs on RxJava's single shared background thread, so handle rebuilds run one at a
        // time off the main thread. If the pause fails, the reply is a "500" error and no retry
        // follows.
        Completable.fromAction(device::pause).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new RecoverRetryAction(this, generation, result, device, param, option),
                error -> result.error("500", error.getMessage(), null));
    }

    public static boolean deleteRecursively(File file) {
        // listFiles returns null for a plain file or a folder that cannot be listed, and then only
        // the file itself is deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // Children are deleted first and their results are ignored; the return value reports only
        // whether this file was removed.
        return file.delete();
    }
}
