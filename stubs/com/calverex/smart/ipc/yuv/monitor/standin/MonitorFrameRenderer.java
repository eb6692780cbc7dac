// Stand-in for the camera SDK's GL renderer (ThingMonitorRenderer over GLProgram and GLES, not
// rebuilt): it keeps the last YUV (I420) frame it is given as a bitmap and the state the live view
// sets on it (scale mode, rotation, expected video size, tracking box); the view draws that bitmap.
package com.calverex.smart.ipc.yuv.monitor.standin;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import com.calverex.smart.ipc.yuv.monitor.api.MonitorConfig;

import java.nio.ByteBuffer;

public class MonitorFrameRenderer {

    public interface OnRenderCallback {
        void onZoomFree(float scaleMode, float scaleFactor);

        void onMove(boolean isReachEdge);

        void onRender();

        void onPositioningFrameUpdate(RectF positioningFrame);
    }

    private final MonitorConfig config = new MonitorConfig();
    private OnRenderCallback callback;
    private Bitmap frame;
    private int[] pixels;
    private int videoWidth;
    private int videoHeight;
    private int expectedWidth;
    private int expectedHeight;
    /** -1 fit width, -2 fit height, else the custom scale. */
    private float scaleMode = -1;
    private float scaleFactor = 1f;
    private final PointF scaleCenter = new PointF();
    private float rotation;
    private boolean tracking;
    private boolean trackingHidden;
    private final RectF trackingRect = new RectF();

    public MonitorConfig getConfig() {
        return config;
    }

    public void registorRenderCallback(OnRenderCallback callback) {
        this.callback = callback;
    }

    public void updateFrameYUVData(ByteBuffer y, ByteBuffer u, ByteBuffer v, int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        synchronized (this) {
            if (width != videoWidth || height != videoHeight) {
                videoWidth = width;
                videoHeight = height;
                frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                pixels = new int[width * height];
            }
            int cw = width / 2;
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    int yy = (y.get(y.position() + row * width + col) & 0xff) - 16;
                    int ci = (row / 2) * cw + col / 2;
                    int uu = (u.get(u.position() + ci) & 0xff) - 128;
                    int vv = (v.get(v.position() + ci) & 0xff) - 128;
                    int r = clamp((298 * yy + 409 * vv + 128) >> 8);
                    int g = clamp((298 * yy - 100 * uu - 208 * vv + 128) >> 8);
                    int b = clamp((298 * yy + 516 * uu + 128) >> 8);
                    pixels[row * width + col] = 0xff000000 | (r << 16) | (g << 8) | b;
                }
            }
            frame.setPixels(pixels, 0, width, 0, 0, width, height);
        }
        if (callback != null) {
            callback.onRender();
        }
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : Math.min(c, 255);
    }

    /** The last frame drawn, or null before the first. */
    public synchronized Bitmap getFrame() {
        return frame;
    }

    public void setScaleFactor(float scaleFactor) {
        setScaleFactor(scaleFactor, new PointF());
    }

    public void setScaleFactor(float scaleFactor, PointF cPoint) {
        if (scaleFactor == -1 || scaleFactor == -2) {
            scaleMode = scaleFactor;
            this.scaleFactor = 1f;
        } else {
            scaleMode = scaleFactor;
            this.scaleFactor = scaleFactor;
        }
        scaleCenter.set(cPoint);
        if (callback != null) {
            callback.onZoomFree(scaleMode, this.scaleFactor);
            callback.onRender();
        }
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public float getScaleMode() {
        return scaleMode;
    }

    public PointF getScaleCenter() {
        return scaleCenter;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float angle) {
        rotation = angle;
        if (callback != null) {
            callback.onRender();
        }
    }

    public void setExpectedVideoWH(int width, int height) {
        expectedWidth = width;
        expectedHeight = height;
    }

    public int getExpectedWidth() {
        return expectedWidth;
    }

    public int getExpectedHeight() {
        return expectedHeight;
    }

    public void setTrackingStatus(boolean isTrack) {
        tracking = isTrack;
    }

    public void setTrackingHideForTemp(boolean isHide) {
        trackingHidden = isHide;
    }

    public void setTrackingRect(int x, int y, int x1, int y1) {
        trackingRect.set(x, y, x1, y1);
    }

    /** The tracking box in video pixels while tracking is on and not hidden, else null. */
    public RectF getShownTrackingRect() {
        return tracking && !trackingHidden ? trackingRect : null;
    }
}
