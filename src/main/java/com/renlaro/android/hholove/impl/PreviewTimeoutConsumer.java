package com.renlaro.android.hholove.impl;

import android.os.SystemClock;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * Runs on each timer tick to report one "timeout" diagnostic when a preview session gets no audio
 * frames in time. The tick value itself is not used.
 */
public final class PreviewTimeoutConsumer implements Consumer {
    public final FeederCameraDeviceModel camera;
    public final long startedAt;
    public final int sessionId;

    public PreviewTimeoutConsumer(FeederCameraDeviceModel camera, int sessionId, long startedAt) {
        this.camera = camera;
        this.sessionId = sessionId;
        this.startedAt = startedAt;
    }

    @Override
    public final void accept(Object obj) {
        FeederCameraDeviceModel camera = this.camera;
        int sessionId = this.sessionId;
        long startedAt = this.startedAt;
        Long tick = (Long) obj;
        AudioFrameDiagnostics diagnostics = camera.audioDiagnostics;
        long elapsedRealtime = SystemClock.elapsedRealtime();
        AudioFrameDiagnostics.Snapshot snapshot;
        // The check and the reported flag are set under the diagnostics lock, so concurrent ticks
        // report the same session at most once.
        synchronized (diagnostics) {
            boolean active = diagnostics.running;
            snapshot = null;
            // Report a timeout once for the same session if nothing arrived within 5 s
            if (active && diagnostics.sessionId == sessionId && diagnostics.generation == startedAt
                    && (diagnostics.callbackCount <= 0L && !diagnostics.reported
                    && elapsedRealtime - diagnostics.generationStartMs >= 5000L)) {
                diagnostics.reported = true;
                diagnostics.lastReportMs = elapsedRealtime;
                snapshot = diagnostics.takeSnapshot(0, "timeout", null);
            }
        }
        // This is called even when snapshot is null, meaning no timeout was due on this tick.
        camera.sendAudioFrameDiag(snapshot);
    }
}
