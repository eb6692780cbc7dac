/*
 * Hands one P2P camera frame to the helper's cat detector asynchronously, wrapping the device id,
 * frame time and size in a PetDetectCallback that emits the result. Without a detector it clears
 * helper.active and returns. PetDetectCallback clears that same flag after emitting.
 */
package com.renlaro.android.hholove.impl.flutter;

public final class FrameDetectTask implements Runnable {
    public final HHOP2PDetectHelper helper;
    public final long frameTimeMs;
    public final String deviceId;
    public final byte[] frame;
    public final int width;
    public final int height;

    public FrameDetectTask(final HHOP2PDetectHelper extractAndMux, final String deviceId, final byte[] frame, final int width, final int height, final long frameTimeMs) {
        this.helper = extractAndMux;
        this.deviceId = deviceId;
        this.frame = frame;
        this.width = width;
        this.height = height;
        this.frameTimeMs = frameTimeMs;
    }

    @Override // java.lang.Runnable
    public final void run() {
        final HHOP2PDetectHelper helper = this.helper;
        final String deviceId = this.deviceId;
        final byte[] frame = this.frame;
        final int width = this.width;
        final int height = this.height;
        final long frameTimeMs = this.frameTimeMs;
        // Both stamps are read back to back on this thread, so enqueue and detect-start times are
        // effectively the same wall-clock instant here.
        final long enqueuedAtMs = System.currentTimeMillis();
        final long detectStartMs = System.currentTimeMillis();
        HHOCatDetector detector = helper.detector;
        if (detector == null) {
            // No callback will run on this path to clear the busy flag, so it is cleared here.
            helper.active = false;
            return;
        }
        detector.detectAsync(frame, width, height, new PetDetectCallback(helper, deviceId, frameTimeMs, enqueuedAtMs, detectStartMs, width, height));
    }
}
