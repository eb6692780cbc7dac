package com.renlaro.android.hholove.impl;

/**
 * Counters of the PCM frames of one preview generation. Callers lock on this object around reads
 * and writes of its fields; the methods below lock on it too.
 */
public final class AudioFrameDiagnostics {
    public int sessionId;
    public long generation;
    public long generationStartMs;
    public long lastReportMs;
    public long callbackCount;
    public long totalBytes;
    public boolean running;
    public boolean reported;

    /**
     * Opens a new generation for the session and returns its "start" snapshot.
     */
    public synchronized Snapshot startGeneration(int sessionId, long nowMs) {
        this.sessionId = sessionId;
        // The new number lets readers tell this generation's counters from those of the one
        // before.
        generation++;
        generationStartMs = nowMs;
        lastReportMs = 0L;
        callbackCount = 0L;
        totalBytes = 0L;
        running = true;
        reported = false;
        // The start snapshot carries the zeroed counters, e.g. generation 4 with callbackCount 0
        // and bytes 0.
        return takeSnapshot(0, "start", null);
    }

    /**
     * Closes the running generation with the reason; null when none is running.
     */
    public synchronized Snapshot endGeneration(long nowMs, String reason) {
        // A second end for the same generation returns null, so its reason is reported only once.
        if (!running) {
            return null;
        }
        lastReportMs = nowMs;
        running = false;
        return takeSnapshot(0, reason, null);
    }

    /**
     * Copies the fields under the lock, so a snapshot never mixes values from before and after an
     * update.
     */
    public synchronized Snapshot takeSnapshot(int lastFrameBytes, String reason, String frameInfo) {
        return new Snapshot(sessionId, generation, reason, callbackCount, totalBytes, lastFrameBytes, frameInfo);
    }

    public static final class Snapshot {
        public final int sessionId;
        public final long generation;
        public final String reason;
        public final long callbackCount;
        public final long bytes;
        public final int lastFrameBytes;
        public final String frameInfo;

        public Snapshot(int sessionId, long generation, String reason, long callbackCount, long bytes, int lastFrameBytes, String frameInfo) {
            this.sessionId = sessionId;
            this.generation = generation;
            this.reason = reason;
            this.callbackCount = callbackCount;
            this.bytes = bytes;
            this.lastFrameBytes = lastFrameBytes;
            this.frameInfo = frameInfo;
        }
    }
}
