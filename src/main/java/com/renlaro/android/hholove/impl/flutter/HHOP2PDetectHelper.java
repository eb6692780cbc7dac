/*
 * Keeps the state of one real-time detection session for a single device and reports its results
 * and performance. sendDetectResult turns one frame's detections into a JSON event and posts it to
 * the UI thread together with the detection stream handler. recordFrameTiming adds each processed
 * frame's latency stages to running totals and maxima. logSessionSummary turns these into
 * averages, writes them to the local log and sends them through SlsApi. stopSession ends the
 * session only for the active device, logging the summary before clearing the counters, and
 * resetSession restarts the timing baseline.
 */
package com.renlaro.android.hholove.impl.flutter;

import com.blankj.utilcode.util.ThreadUtils;
import com.elvishew.xlog.XLog;
import com.renlaro.android.sls.module.api.SlsApi;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 这里是一个单例桥梁
 * 他会传递检测信息到Flutter中
 */
public class HHOP2PDetectHelper {
    public static HHOP2PDetectHelper instance;
    /**
     * These volatile fields are shared across threads without a lock; the timing counters below
     * are changed in this class only inside synchronized methods.
     */
    public volatile boolean active;
    public volatile String devId;
    public volatile long lastSampleTsMs;
    public volatile int pendingSamples;
    public volatile int skipFrames;
    public volatile int summaryReceived;
    public volatile int sampled;
    public volatile int skipPolicy;
    public volatile int skipBusy;
    /**
     * Stays 0 until resetSession first runs, which keeps logSessionSummary silent for a session
     * that never started.
     */
    public long sessionStartMs;
    public int totalFrames;
    public int droppedBusyFrames;
    public int droppedInvalidFrames;
    public int inferFrames;
    public int emitFrames;
    public long queueTotalMs;
    public long convertTotalMs;
    public long inferTotalMs;
    public long nativeTotalMs;
    public long maxNativeMs;
    public long maxInferMs;
    public int detectionHitFrames;
    /**
     * One named worker thread, so tasks submitted here run one at a time in submission order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(1));
    public HHOCatDetector detector;

    /**
     * Synchronized so concurrent first calls cannot create two helpers.
     */
    public static synchronized HHOP2PDetectHelper getInstance() {
        if (instance == null) {
            instance = new HHOP2PDetectHelper();
        }
        return instance;
    }

    /**
     * Only 0, 1, 2, 3 and 7 pass through unchanged; any other value, such as 5 or -1, is logged
     * with its source and replaced by 0.
     */
    public static int normalizeSkipFrames(int rawSkipFrames, String source) {
        if (rawSkipFrames == 0
                || rawSkipFrames == 1
                || rawSkipFrames == 2
                || rawSkipFrames == 3
                || rawSkipFrames == 7) {
            return rawSkipFrames;
        }
        XLog.w("[PetDetect.protocol] skipFramesRaw=" + rawSkipFrames
                + " skipFramesNormalized=0 reason=invalid_skipFrames_fallback source=" + source);
        return 0;
    }

    public static void sendDetectResult(
            String devId,
            long sampleTsMs,
            long queueStartMs,
            long convertDoneMs,
            long inferenceTimeMs,
            long emitMs,
            List<HHODetectionResult> detections,
            int videoWidth,
            int videoHeight
    ) throws Exception {
        // The frame's timing points and video size are copied as given; no durations are derived
        // here, unlike in recordFrameTiming.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("event", "detectResult");
        jsonObject.put("devId", devId);
        jsonObject.put("sampleTsMs", sampleTsMs);
        jsonObject.put("queueStartMs", queueStartMs);
        jsonObject.put("convertDoneMs", convertDoneMs);
        jsonObject.put("inferenceTimeMs", inferenceTimeMs);
        jsonObject.put("emitMs", emitMs);
        jsonObject.put("videoWidth", videoWidth);
        jsonObject.put("videoHeight", videoHeight);

        JSONArray dets = new JSONArray();
        // The list must not be null; an empty list yields an empty detections array. Box values
        // are written unchanged, in whatever units the detector produced.
        for (HHODetectionResult detection : detections) {
            JSONObject det = new JSONObject();
            det.put("className", detection.className);
            det.put("confidence", detection.confidence);
            det.put("x", detection.x);
            det.put("y", detection.y);
            det.put("width", detection.width);
            det.put("height", detection.height);
            dets.put(det);
        }
        jsonObject.put("detections", dets);
        HHOP2PDetectStreamHandler handler = HHOP2PDetectStreamHandler.getInstance();
        // The JSON is built on the caller's thread and only its delivery is posted to the UI
        // thread.
        ThreadUtils.runOnUiThread(new androidx.browser.trusted.CatDetectionTask(25, handler, jsonObject));
    }

    public synchronized void stopSession(String devId) {
        if (devId == null || devId.isEmpty()) {
            XLog.w("[PetDetect.realtime.session] stop ignored: devId is empty");
            return;
        }
        // A stop for a device other than the active one is ignored, so a late stop from an earlier
        // session cannot end the current one.
        if (this.devId == null || !this.devId.equals(devId)) {
            XLog.d("[PetDetect.realtime.session] stop ignore devId=" + devId + " activeDevId=" + this.devId);
            return;
        }
        XLog.d("[PetDetect.realtime.session] stop devId=" + this.devId + " summary received=" + summaryReceived + " sampled=" + sampled + " skip_policy=" + skipPolicy + " skip_busy=" + skipBusy);
        // The summary is logged before anything is cleared, so it still carries this session's
        // device and counters.
        logSessionSummary();
        this.devId = null;
        active = false;
        lastSampleTsMs = 0;
        pendingSamples = 0;
        summaryReceived = 0;
        sampled = 0;
        skipPolicy = 0;
        skipBusy = 0;
        // resetSession sets sessionStartMs to the current time, so the next summary measures its
        // duration from this stop.
        resetSession();
    }

    public synchronized void recordFrameTiming(
            String devId,
            long sampleTsMs,
            long queueStartMs,
            long convertDoneMs,
            long inferenceTimeMs,
            long emitMs,
            int detections,
            int videoWidth,
            int videoHeight
    ) {
        // Each stage is the difference of two timestamps. Example: sampleTsMs 1000, queueStartMs
        // 1010, convertDoneMs 1030 and emitMs 1100 give queueMs 10, convertMs 20 and nativeMs 100.
        long queueMs = queueStartMs - sampleTsMs;
        long convertMs = convertDoneMs - queueStartMs;
        long nativeMs = emitMs - sampleTsMs;
        inferFrames++;
        emitFrames++;
        if (detections > 0) {
            detectionHitFrames++;
        }
        // Negative durations, from timestamps out of order, add nothing to the totals, but the
        // maxima below take the raw values.
        queueTotalMs += Math.max(0, queueMs);
        convertTotalMs += Math.max(0, convertMs);
        inferTotalMs += Math.max(0, inferenceTimeMs);
        nativeTotalMs += Math.max(0, nativeMs);
        maxNativeMs = Math.max(maxNativeMs, nativeMs);
        maxInferMs = Math.max(maxInferMs, inferenceTimeMs);
        // One detailed line is logged for every fifteenth emitted frame (15, 30, 45 and so on) to
        // limit log volume.
        if (emitFrames % 15 == 0) {
            XLog.d("[PetDetect.realtime.perf]"
                    + " devId=" + devId
                    + " sampleTsMs=" + sampleTsMs
                    + " queueStartMs=" + queueStartMs
                    + " convertDoneMs=" + convertDoneMs
                    + " inferenceTimeMs=" + inferenceTimeMs
                    + " emitMs=" + emitMs
                    + " queueMs=" + queueMs
                    + " convertMs=" + convertMs
                    + " nativeMs=" + nativeMs
                    + " detections=" + detections
                    + " videoWidth=" + videoWidth
                    + " videoHeight=" + videoHeight);
        }
    }

    public synchronized void logSessionSummary() {
        if (sessionStartMs <= 0) {
            return;
        }
        long durationMs = System.currentTimeMillis() - sessionStartMs;
        // Using at least 1 avoids division by zero when no frame was emitted; averages use integer
        // division, so 1000 ms over 3 frames gives 333.
        int denom = Math.max(emitFrames, 1);
        long avgQueueMs = queueTotalMs / denom;
        long avgConvertMs = convertTotalMs / denom;
        long avgInferMs = inferTotalMs / denom;
        long avgNativeMs = nativeTotalMs / denom;
        XLog.d("[PetDetect.realtime.summary]"
                + " devId=" + (devId == null ? "" : devId)
                + " durationMs=" + durationMs
                + " totalFrames=" + totalFrames
                + " inferFrames=" + inferFrames
                + " emitFrames=" + emitFrames
                + " detectionHitFrames=" + detectionHitFrames
                + " droppedBusyFrames=" + droppedBusyFrames
                + " droppedInvalidFrames=" + droppedInvalidFrames
                + " avgQueueMs=" + avgQueueMs
                + " avgConvertMs=" + avgConvertMs
                + " avgInferMs=" + avgInferMs
                + " avgNativeMs=" + avgNativeMs
                + " maxInferMs=" + maxInferMs
                + " maxNativeMs=" + maxNativeMs);
        String fields = "durationMs=" + durationMs
                + " totalFrames=" + totalFrames
                + " inferFrames=" + inferFrames
                + " emitFrames=" + emitFrames
                + " detectionHitFrames=" + detectionHitFrames
                + " droppedBusyFrames=" + droppedBusyFrames
                + " droppedInvalidFrames=" + droppedInvalidFrames
                + " avgQueueMs=" + avgQueueMs
                + " avgConvertMs=" + avgConvertMs
                + " avgInferMs=" + avgInferMs
                + " avgNativeMs=" + avgNativeMs
                + " maxInferMs=" + maxInferMs
                + " maxNativeMs=" + maxNativeMs;
        // The same figures go to the remote log under one event name, with the device ID, frame
        // count and duration also passed separately; a null device ID is sent as an empty string.
        SlsApi.get().sendLog(
                "HHO_P2P_DETECT_SESSION",
                devId == null ? "" : devId,
                String.valueOf(emitFrames),
                String.valueOf(durationMs),
                fields,
                null
        );
    }

    /**
     * Clears only the timing counters; the volatile session fields are cleared by stopSession.
     */
    public synchronized void resetSession() {
        sessionStartMs = System.currentTimeMillis();
        totalFrames = 0;
        droppedBusyFrames = 0;
        droppedInvalidFrames = 0;
        inferFrames = 0;
        emitFrames = 0;
        queueTotalMs = 0;
        convertTotalMs = 0;
        inferTotalMs = 0;
        nativeTotalMs = 0;
        maxNativeMs = 0;
        maxInferMs = 0;
        detectionHitFrames = 0;
    }
}
