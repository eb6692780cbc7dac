package com.calverex.smart.ipc.yuv.monitor;

import android.content.Context;

import java.nio.ByteBuffer;

/**
 * The small frame view (the positioning window): shows the frames it is given like the live view,
 * while resumed; onPause stops taking frames until onResume.
 */
public class YUVMonitorTextureView extends YUVMonitorSurfaceView {
    /**
     * Volatile so the flag set in onPause or onResume is seen by whichever thread calls
     * updateFrameYUVData.
     */
    private volatile boolean paused;

    public YUVMonitorTextureView(Context context) {
        super(context);
    }

    @Override
    public void updateFrameYUVData(ByteBuffer y, ByteBuffer u, ByteBuffer v, int width, int height) {
        // Frames that arrive while paused are dropped, not queued.
        if (!paused) {
            super.updateFrameYUVData(y, u, v, width, height);
        }
    }

    public void onResume() {
        paused = false;
    }

    public void onPause() {
        paused = true;
    }
}
