/*
 * Shows decoded YUV frames on a plain View. Each frame goes to the MonitorFrameRenderer, its
 * onRender callback posts an invalidate, and onDraw paints the renderer's current bitmap through
 * one reused matrix. That matrix scales the bitmap to the expected video size, fits it to the
 * view's width or height, multiplies by the renderer's zoom, centres it, then rotates it about the
 * view centre. Touches reach the pinch and double-tap detectors only when the config enables them,
 * and both change the zoom only through the renderer.
 */
package com.calverex.smart.ipc.yuv.monitor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.calverex.smart.ipc.yuv.monitor.api.MonitorConfig;
import com.calverex.smart.ipc.yuv.monitor.standin.MonitorFrameRenderer;

import java.nio.ByteBuffer;

/**
 * The view that shows decoded YUV frames: it hands each frame to its renderer and draws the
 * renderer's last frame fitted to the view (to the width, to the height, or at a custom scale),
 * turned by the rotation; pinch zoom and double-tap follow the renderer's config.
 */
public class YUVMonitorSurfaceView extends View implements View.OnTouchListener, MonitorFrameRenderer.OnRenderCallback {
    /**
     * Upper bound for pinch zoom; the lower bound is 1, the fitted size.
     */
    private static final float MAX_SCALE = 4f;

    /**
     * Protected so subclasses reach the same renderer that holds the frame, zoom and rotation.
     */
    protected final MonitorFrameRenderer mRenderer = new MonitorFrameRenderer();
    private final Paint framePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint trackingPaint = new Paint();
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector doubleTapDetector;

    public YUVMonitorSurfaceView(Context context) {
        this(context, null);
    }

    public YUVMonitorSurfaceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        trackingPaint.setStyle(Paint.Style.STROKE);
        trackingPaint.setColor(Color.WHITE);
        trackingPaint.setStrokeWidth(3f);
        mRenderer.registorRenderCallback(this);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The new zoom is clamped to [1, 4]: zoom 3 with factor 1.5 gives 4.5, kept at 4,
                // and zoom 1 with factor 0.5 stays at 1.
                float scale = Math.max(1f, Math.min(getMScale() * detector.getScaleFactor(), MAX_SCALE));
                mRenderer.setScaleFactor(scale, new PointF(detector.getFocusX(), detector.getFocusY()));
                return true;
            }
        });
        doubleTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles between the two states: a zoomed view returns to fit-width, and an
                // unzoomed one zooms to 2x about the tapped point.
                if (getMScale() > 1f) {
                    scaleToFitWidth();
                } else {
                    mRenderer.setScaleFactor(2f, new PointF(e.getX(), e.getY()));
                }
                return true;
            }
        });
        setOnTouchListener(this);
    }

    public MonitorConfig getConfig() {
        return mRenderer.getConfig();
    }

    public void updateFrameYUVData(ByteBuffer y, ByteBuffer u, ByteBuffer v, int width, int height) {
        mRenderer.updateFrameYUVData(y, u, v, width, height);
    }

    public void setMRotation(float mRotation) {
        mRenderer.setRotation(mRotation);
    }

    public float getMScale() {
        return mRenderer.getScaleFactor();
    }

    public void setMScale(float scale) {
        // Zooms about the view's centre, not about a touch point.
        mRenderer.setScaleFactor(scale, new PointF(getWidth() / 2f, getHeight() / 2f));
    }

    public void scaleToFitWidth() {
        // Passes -1 as the factor to choose a fit mode rather than a zoom; onDraw fits to the
        // width for every mode other than -2.
        mRenderer.setScaleFactor(-1);
    }

    public void scaleToFitHeight() {
        // The -2 mode is the one onDraw checks through getScaleMode to fit to the height.
        mRenderer.setScaleFactor(-2);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (getConfig().isScalable()) {
            scaleDetector.onTouchEvent(event);
        }
        if (getConfig().isSupportDoubleClick()) {
            doubleTapDetector.onTouchEvent(event);
        }
        // Consumes every touch even when both features are off, so the view keeps receiving the
        // rest of each gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap frame = mRenderer.getFrame();
        // Nothing is drawn before the first frame or before the view has a size, which also avoids
        // dividing by a zero width or height.
        if (frame == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // A positive expected size overrides the bitmap's own size, so the bitmap is stretched to
        // it.
        float videoWidth = mRenderer.getExpectedWidth() > 0 ? mRenderer.getExpectedWidth() : frame.getWidth();
        float videoHeight = mRenderer.getExpectedHeight() > 0 ? mRenderer.getExpectedHeight() : frame.getHeight();
        // In a 1080x1920 view with 1920x1080 video, fitting the width gives 1080/1920 = 0.5625 and
        // fitting the height gives 1920/1080 ≈ 1.778.
        float fit = mRenderer.getScaleMode() == -2 ? getHeight() / videoHeight : getWidth() / videoWidth;
        float scale = fit * mRenderer.getScaleFactor();
        // The matrix is reused on every draw, so it is reset before the steps are added.
        matrix.reset();
        // Stretches the bitmap to the video size, then applies the fit times the zoom: a 960x540
        // bitmap with 1920x1080 expected and scale 0.5625 gets 2 × 0.5625 = 1.125 on each axis and
        // becomes 1080 wide.
        matrix.postScale(videoWidth / frame.getWidth() * scale, videoHeight / frame.getHeight() * scale);
        // Centres the scaled video: 1080x607.5 in a 1080x1920 view shifts by 0 in x and (1920 −
        // 607.5) / 2 = 656.25 in y.
        matrix.postTranslate((getWidth() - videoWidth * scale) / 2f, (getHeight() - videoHeight * scale) / 2f);
        // Rotation comes last, about the view centre, so it turns the already fitted and centred
        // image.
        matrix.postRotate(mRenderer.getRotation(), getWidth() / 2f, getHeight() / 2f);
        canvas.drawBitmap(frame, matrix, framePaint);
        RectF tracking = mRenderer.getShownTrackingRect();
        if (tracking != null) {
            // The box is in frame pixels, so it goes through the same matrix as the frame.
            RectF shown = new RectF(tracking);
            matrix.mapRect(shown);
            canvas.drawRect(shown, trackingPaint);
        }
    }

    @Override
    public void onZoomFree(float scaleMode, float scaleFactor) {
    }

    @Override
    public void onMove(boolean isReachEdge) {
    }

    @Override
    public void onRender() {
        // postInvalidate works from any thread, unlike invalidate, so onRender need not arrive on
        // the UI thread.
        postInvalidate();
    }

    @Override
    public void onPositioningFrameUpdate(RectF positioningFrame) {
    }
}
