/*
 * Receives the detector output for one P2P frame and emits it through
 * HHOP2PDetectHelper.sendDetectResult with the frame's timing and size. It then records the timing
 * on the helper and clears helper.active. The flag is cleared whether emitting succeeds or throws,
 * so a failed emit does not leave the helper marked busy.
 */
package com.renlaro.android.hholove.impl.flutter;

import com.elvishew.xlog.XLog;

import java.util.Collections;
import java.util.List;

public final class PetDetectCallback implements HHOCatDetector.DetectCallback {

    public final HHOP2PDetectHelper helper;
    public final String deviceId;
    public final long frameTimeMs;
    public final long enqueuedAtMs;
    public final long detectStartMs;
    public final int width;
    public final int height;

    public PetDetectCallback(final HHOP2PDetectHelper extractAndMux, final String deviceId, final long frameTimeMs, final long enqueuedAtMs, final long detectStartMs, final int width, final int height) {
        this.helper = extractAndMux;
        this.deviceId = deviceId;
        this.frameTimeMs = frameTimeMs;
        this.enqueuedAtMs = enqueuedAtMs;
        this.detectStartMs = detectStartMs;
        this.width = width;
        this.height = height;
    }

    @Override // com.renlaro.android.hholove.impl.flutter.HHOCatDetector.DetectCallback
    public final void onResult(List list, long detectDurationMs) {
        HHOP2PDetectHelper helper = this.helper;
        String deviceId = this.deviceId;
        long frameTimeMs = this.frameTimeMs;
        long enqueuedAtMs = this.enqueuedAtMs;
        long detectStartMs = this.detectStartMs;
        int width = this.width;
        int height = this.height;
        try {
            // The end stamp is wall-clock milliseconds, matching enqueuedAtMs and detectStartMs,
            // while detectDurationMs is the detector's own measurement.
            long detectEndMs = System.currentTimeMillis();
            if (list == null) {
                // Null becomes an empty list so list.size() below cannot throw.
                list = Collections.emptyList();
            }
            HHOP2PDetectHelper.sendDetectResult(deviceId, frameTimeMs, enqueuedAtMs, detectStartMs, detectDurationMs, detectEndMs, list, width, height);
            // Timing is recorded only after a successful send; if sendDetectResult throws, this
            // line is skipped.
            helper.recordFrameTiming(deviceId, frameTimeMs, enqueuedAtMs, detectStartMs, detectDurationMs, detectEndMs, list.size(), width, height);
        } catch (Throwable e) {
            // The nested finally clears the flag even if logging itself throws.
            try {
                XLog.e("[PetDetect.realtime.error] emit payload failed: " + e.getMessage());
            } finally {
                helper.active = false;
            }
            return;
        }
        helper.active = false;
    }
}
