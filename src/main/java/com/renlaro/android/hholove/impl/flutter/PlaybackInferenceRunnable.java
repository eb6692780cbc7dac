/*
 * Runnable carrying one of two jobs, chosen by mode. Mode 0 decodes the video frame at a requested
 * playback position on the sampler plugin and runs the detector on it. It waits up to two seconds
 * for the asynchronous callback and posts a result map back through the plugin's main-thread
 * handler; each exit path, including failures and caught throwables, posts a reply. Mode 1 pushes
 * a VideoFrameRate JSON event for a device to the change stream handler's event sink. The generic
 * owner, intValue and objValue fields are cast according to mode, so each constructor fixes both
 * the mode and the matching types.
 */
package com.renlaro.android.hholove.impl.flutter;

import com.elvishew.xlog.XLog;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlaybackInferenceRunnable implements Runnable {

    // 0: inferAtTime on the sampler plugin, 1: frame rate event on the change stream handler
    public final int mode;
    public final Object owner;
    public final int intValue;
    public final Object objValue;

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // inferAtTime worker（真正跑解码+推理的地方）
                HHOPlaybackFrameSamplerPlugin p = (HHOPlaybackFrameSamplerPlugin) owner;
                MethodChannel.Result result = (MethodChannel.Result) objValue;
                final int pos = intValue;
                final long infStartMs = System.currentTimeMillis();
                try {
                    int rotation;
                    // The extractor and decoder check and the read of minFrameTimeMs happen under
                    // the plugin lock. If either is missing, the call is answered without
                    // decoding. The value read here is used below as the rotation in degrees, with
                    // 0 meaning no rotation.
                    synchronized (p.lock) {
                        if (p.extractor == null || p.decoder == null) {
                            p.mainHandler.post(new ReplyResultRunnable(result, 1));
                            return;
                        }
                        rotation = p.minFrameTimeMs;
                    }

                    // A seek is needed after end of stream, for a target before the last decoded
                    // frame, or for one more than 1500 ms ahead. With lastFrameTimeMs 1000, a
                    // request for 900 seeks as seekBack, 2500 decodes forward, and 2600 seeks as
                    // jumpFar.
                    String seekReason = null;
                    if (p.inputEnded) seekReason = "eos";
                    else if (pos < p.lastFrameTimeMs) seekReason = "seekBack";
                    else if (pos - p.lastFrameTimeMs > 1500) seekReason = "jumpFar";
                    if (seekReason != null) p.seekTo(pos, seekReason);

                    HHOPlaybackFrameSamplerPlugin.DecodedFrame frame = p.decodeFrameAt(pos);
                    long xEndMs = System.currentTimeMillis();
                    // A failed decode gets one more try after a forced seek. xEndMs is taken again
                    // so the extract time covers both attempts.
                    if (frame == null) {
                        p.seekTo(pos, "readFail");
                        frame = p.decodeFrameAt(pos);
                        xEndMs = System.currentTimeMillis();
                    }
                    // With no frame after the retry, the extract, inference and end timestamps are
                    // all the same moment.
                    if (frame == null) {
                        final long nowMs = System.currentTimeMillis();
                        HashMap<String, Object> payload = HHOPlaybackFrameSamplerPlugin.buildResultMap(pos, "frame read failed", infStartMs, nowMs, nowMs, nowMs);
                        p.mainHandler.post(new MapReplyRunnable(result, payload, 0));
                        return;
                    }

                    p.ensureDetector();
                    if (p.detector == null) {
                        final long nrTs = System.currentTimeMillis();
                        HashMap<String, Object> payload = HHOPlaybackFrameSamplerPlugin.buildResultMap(pos, "detector not available", infStartMs, xEndMs, nrTs, nrTs);
                        p.mainHandler.post(new MapReplyRunnable(result, payload, 1));
                        return;
                    }

                    // 等 detector 异步回调 — 超时 2 秒避免永远卡
                    final CountDownLatch latch = new CountDownLatch(1);
                    final AtomicReference<List<HHODetectionResult>> out = new AtomicReference<>(new ArrayList<>());
                    final AtomicLong detMs = new AtomicLong(0);
                    if (rotation == 0) {
                        p.detector.detectAsync(frame.data, frame.width, frame.height,
                                new LatchedDetectCallback(out, detMs, latch, 0));
                    } else {
                        final byte[] rotated = HHOPlaybackFrameSamplerPlugin.rotateNv21(frame.width, frame.height, rotation, frame.data);
                        if (rotated == null) {
                            // If rotation yields no buffer, the latch is released at once. The
                            // await below then succeeds and the reply reports ok with the
                            // initially empty detection list, not a timeout.
                            latch.countDown();
                        } else {
                            // Quarter turns swap the dimensions: a 640x480 frame rotated 90 or 270
                            // is passed as 480x640, while 180 keeps 640x480.
                            final int rotatedWidth = (rotation == 90 || rotation == 270) ? frame.height : frame.width;
                            final int rotatedHeight = (rotation == 90 || rotation == 270) ? frame.width : frame.height;
                            p.detector.detectAsync(rotated, rotatedWidth, rotatedHeight,
                                    new LatchedDetectCallback(out, detMs, latch, 1));
                        }
                    }
                    boolean completed;
                    // An interrupt restores the thread's interrupt flag and is reported the same
                    // way as a timeout.
                    try { completed = latch.await(2000, java.util.concurrent.TimeUnit.MILLISECONDS); }
                    catch (InterruptedException e) { Thread.currentThread().interrupt(); completed = false; }

                    final long nrMs = System.currentTimeMillis();
                    if (!completed) {
                        HashMap<String, Object> payload = HHOPlaybackFrameSamplerPlugin.buildResultMap(pos, "inference timeout", infStartMs, xEndMs, nrMs, System.currentTimeMillis());
                        p.mainHandler.post(new MapReplyRunnable(result, payload, 2));
                        return;
                    }

                    List<Object> detList = new ArrayList<>();
                    for (HHODetectionResult d : out.get()) detList.add(HHOPlaybackFrameSamplerPlugin.toDetectionValues(d));
                    long nsMs = System.currentTimeMillis();
                    // Keys: t is the requested position and a is the decoded frame's own timestamp
                    // narrowed to int. i is the detector time. ns, xe, ne and nr are the start,
                    // extract end, wait end and post-conversion times. d holds the converted
                    // detections.
                    HashMap<String, Object> payload = new HashMap<>();
                    payload.put("t", pos);
                    payload.put("a", (int) frame.timestampMs);
                    payload.put("ok", 1);
                    payload.put("i", (int) detMs.get());
                    payload.put("ns", infStartMs);
                    payload.put("xe", xEndMs);
                    payload.put("ne", nrMs);
                    payload.put("nr", nsMs);
                    payload.put("d", detList);
                    // Replies go through mainHandler because Flutter method results are answered
                    // on the platform main thread.
                    p.mainHandler.post(new MapReplyRunnable(result, payload, 3));
                    Locale locale = Locale.US;
                    com.elvishew.xlog.XLog.d("[PlaybackSampler.perf] pos=" + pos
                            + " extract=" + Math.max(0, xEndMs - infStartMs) + "ms"
                            + " infer=" + detMs.get() + "ms"
                            + " det=" + detList.size());
                } catch (Throwable t) {
                    // 防闪退：任何 native/Java 异常都回传错误结果，不让 main thread 闪退
                    final long crashMs = System.currentTimeMillis();
                    com.elvishew.xlog.XLog.e("[PlaybackSampler] inferAtTime crash pos=" + pos + " err=" + t.getMessage());
                    HashMap<String, Object> payload = HHOPlaybackFrameSamplerPlugin.buildResultMap(pos,
                            t.getMessage() == null ? "native infer crash" : t.getMessage(),
                            infStartMs, crashMs, crashMs, crashMs);
                    p.mainHandler.post(new MapReplyRunnable(result, payload, 4));
                }
                return;
            default:
                // VideoFrameRate 事件推送给 Flutter
                HHOP2PChangeStreamHandler self = (HHOP2PChangeStreamHandler) owner;
                int state = intValue;
                String devId = (String) objValue;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("p2pState", "VideoFrameRate");
                    jsonObject.put("FrameRate", state);
                    jsonObject.put("devId", devId);
                    // With no Flutter listener attached, the event is built and then dropped.
                    if (self.eventSink != null) {
                        self.eventSink.success(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
        }
    }

    public PlaybackInferenceRunnable(HHOP2PChangeStreamHandler owner, int state, String devId) {
        this.mode = 1;
        this.owner = owner;
        this.intValue = state;
        this.objValue = devId;
    }

    /**
     * Mode-0 constructor: the pending result goes into objValue and the position, in the same
     * milliseconds as lastFrameTimeMs, into intValue.
     */
    public PlaybackInferenceRunnable(HHOPlaybackFrameSamplerPlugin owner, MethodChannel.Result result, int pos) {
        this.mode = 0;
        this.owner = owner;
        this.objValue = result;
        this.intValue = pos;
    }
}
