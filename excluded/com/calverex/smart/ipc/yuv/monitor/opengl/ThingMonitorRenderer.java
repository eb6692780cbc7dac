/*
 * Draws YUV video frames with OpenGL ES and lets the user pan, pinch-zoom, double-tap and rotate
 * the picture. Frames arrive through updateFrameYUVData and are copied into buffers the renderer
 * owns, under dataLock. On the render thread, onDrawFrame takes a snapshot of the geometry fields
 * under fieldLock. When the video or surface size has changed, setViewport rebuilds the
 * orthographic projection. checkFeatureTracking then moves the texture vertices toward a tracked
 * object, and GLProgram draws the frame. fieldLock guards sizes, scale and tracking state, while
 * dataLock only guards the plane contents. onSurfaceCreated must run before the first onDrawFrame,
 * because it builds glProgram.
 */
package com.calverex.smart.ipc.yuv.monitor.opengl;

import app.mapper.ResultMapper;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.calverex.smart.ipc.yuv.monitor.api.MonitorConfig;
import com.calverex.smart.ipc.yuv.monitor.utils.DoubleClickCheck;
import com.calverex.smart.ipc.yuv.monitor.utils.VaryTools;
import com.calverex.smart.ipc.yuv.monitor.utils.log.L;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLSurfaceView calls the three Renderer methods on its render thread. Touch, scale, rotation and
 * tracking setters can come from other threads, so the state they share is read and written inside
 * fieldLock.
 */
public class ThingMonitorRenderer implements GLSurfaceView.Renderer {

    private static final String TAG = "ThingMonitorRenderer";

    private final VaryTools varyTools;
    private GLProgram glProgram;
    /**
     * One Android timeout serves two checks in processTouchEvent: the longest press that still
     * counts as a tap, and the longest gap between two taps that makes a double tap.
     */
    private static final int CLICK_DURATION_TIME = ViewConfiguration.getDoubleTapTimeout();
    /**
     * Zero means no frame size is known yet, or the surface was destroyed; onDrawFrame then
     * returns without drawing.
     */
    private volatile int mVideoWidth;
    private volatile int mVideoHeight;
    /**
     * These plane buffers belong to the renderer. They are replaced when the video size changes
     * and set to null by surfaceDestroyed.
     */
    private ByteBuffer yBuffer;
    private ByteBuffer uBuffer;
    private ByteBuffer vBuffer;
    /**
     * setViewport sets this to the fill factor; scale(float) treats 0 as not yet initialised.
     */
    private float firstScale = 0;
    private float mCurrentScale = 1.0f;
    /**
     * Set by onSurfaceChanged and cleared by setViewport once the projection has been rebuilt for
     * the new size.
     */
    private boolean surfaceChanged = false;
    private volatile boolean isDestroy;

    private final Context mContext;
    private boolean isOrientationChanged;

    /**
     * A value of -1 selects scaleMultipleWidthFull and -2 selects scaleMultipleHeightFull, as
     * mapped in setScaleFactorWithCPoint; any other value is a literal scale factor.
     */
    private float mScaleMode = -1;
    private float rotateAngle;
    private int orientation = 0;
    /**
     * Both view sizes stay -1 until the first onSurfaceChanged, so the size comparison there
     * always succeeds the first time.
     */
    private int mViewWidth = -1;
    private int mViewHeight = -1;
    /**
     * When positive and different from the rounded video aspect ratio, setViewport uses this as
     * the aspect ratio instead.
     */
    private float expectedScale = 0;
    private boolean isRotate = false;
    /**
     * The target crop in normalised texture coordinates (0 to 1). setTrackingRect creates it on
     * first use; until then both tracking paths in checkFeatureTracking are skipped.
     */
    private RectF mTrackingRect = null;
    private boolean isTracking = false;

    private MonitorConfig config = new MonitorConfig();
    private boolean isTrackingHideForTemp;
    private boolean isOrientationChangeIgnore;

    private OnRenderCallback mCallback;

    /**
     * Callbacks from the render and touch paths to the host. onZoomFree gets a mode (-1, -2 or a
     * factor) plus the current scale. onMove reports whether a drag hit an edge.
     * onPositioningFrameUpdate receives the same RectF instance after every frame.
     */
    public interface OnRenderCallback {
        void onZoomFree(float scaleMode, float scaleFactor);

        void onMove(boolean isReachEdge);

        void onRender();

        void onPositioningFrameUpdate(RectF positioningFrame);
    }

    /**
     * Once setScaleFactor has been called, this value replaces the argument when
     * setScaleFactorWithCPoint records mScaleMode. setViewport also stops resetting mScaleMode
     * unless the orientation has changed; no code in this class clears isCustomScaleMode.
     */
    private float customScale;

    private boolean isCustomScaleMode;

    private long trackAnimationStartTime = 0;

    /**
     * Per-frame steps used while following a tracked object: the centre moves 0.01 and the size
     * changes 0.02, both in texture units.
     */
    private static final float SEI_DIS_INCREMENT = 0.01f;
    private static final float SEI_SIZE_INCREMENT = 0.02f;
    /**
     * isTrackAnimating selects the timed 500 ms transition. enterTracking is false until the first
     * frame after tracking turns on, and that frame starts the transition instead of stepping.
     */
    private boolean isTrackAnimating = false;
    private boolean enterTracking = false;

    /**
     * These rectangles are reused on every frame, so tracking allocates nothing per draw. A null
     * mOriginRect means the current animation has not recorded its start rectangle yet.
     */
    private final RectF mAnimatingRect = new RectF();
    private RectF mOriginRect = null;
    private final RectF mSEICurRect = new RectF();
    private final RectF mSEIIncRect = new RectF();

    //校准功能使用的取景框
    private final RectF positioningRect = new RectF();

    /**
     * fieldLock guards view, scale and tracking fields. dataLock is held while plane bytes are
     * copied, and it is also passed to GLProgram.drawFrame, so uploads and copies do not overlap.
     */
    private final Object fieldLock = new Object();
    private final Object dataLock = new Object();

    /********** 手势放缩 *****************/
    private int mPinchedMode = 0;
    //手势进行zoom操作时本次滚轮事件与上次的间隔时间
    private long mLastZoomTime;

    private boolean isPortrait;

    /**
     * Values for mPinchedMode; ACTION_DOWN sets DRAG, ACTION_POINTER_DOWN sets ZOOM and ACTION_UP
     * sets NONE.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    static final int ZOOM = 2;

    /**
     * The finger distance in pixels at the last applied zoom step; each pinch ratio is measured
     * against this value and then it is updated.
     */
    private float mOrigDist = 0.0f;
    /**
     * These points are in OpenGL coordinates, converted by toOpenGLCoordinate, not in view pixels.
     */
    PointF zoomCenterPoint = new PointF();
    PointF downPoint = new PointF();
    PointF currentPoint = new PointF();

    /**
     * zoomMove sets this to true. Every action other than MOVE and POINTER_UP clears it, so
     * POINTER_UP reports a zoom end only after at least one pinch move has been handled.
     */
    private boolean zoomSign;

    // 双击缩放功能相关逻辑
    private long touchDownTime = -1;
    /**
     * -1 means no first tap is waiting for a second one.
     */
    private long lastSingleClickTime = -1;

    /**
     * An extra gate that is checked before a detected double tap is allowed to change the zoom.
     */
    private final DoubleClickCheck doubleClickCheck = new DoubleClickCheck(500);

    /**
     * Without a context, isPortrait falls back to true while the orientation is undefined.
     */
    public ThingMonitorRenderer() {
        this(null);
    }

    public ThingMonitorRenderer(Context context) {
        mContext = context;
        varyTools = new VaryTools();

    }

    /**
     * 判断xy轴的方向长宽是否有变化，有变化或者方位变化，则需要重新处理纹理坐标
     */
    private boolean mViewChange = false;

    /**
     * Builds the shader program on the GL thread. Clearing isDestroy lets updateFrameYUVData
     * accept frames again after surfaceDestroyed.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        glProgram = new GLProgram();
        glProgram.buildProgram();
        synchronized (fieldLock) {
            isDestroy = false;
        }
        isPortrait = isPortrait();

    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The surface is only reconfigured when its size really changes. Setting surfaceChanged
        // makes the next setViewport rebuild the projection, and the current scale is reapplied
        // straight away.
        synchronized (fieldLock) {
            if (mViewWidth != width || mViewHeight != height) {
                L.i(TAG, "onSurfaceChanged: " + width + " / " + height);
                mViewWidth = width;
                mViewHeight = height;
                surfaceChanged = true;
                gl.glViewport(0, 0, width, height);
                // The flag recorded here makes setViewport reset the scale mode even in custom
                // scale mode, unless setOrientationChangeIgnore(true) was called.
                if (isPortrait != isPortrait()) {
                    isOrientationChanged = true;
                    isPortrait = isPortrait();
                    L.i(TAG, "onSurfaceChanged: isOrientationChanged " + isPortrait);
                }
                setScaleFactorSelf(mCurrentScale);
            } else {
                L.i(TAG, "onSurfaceChanged: no change " + width + " / " + height);
            }

        }
    }

    /**
     * Fields and buffer references are copied under fieldLock. The draw call then runs outside
     * that lock, so touch handling is not blocked by GPU work.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        int videoWidth;
        int videoHeight;
        boolean isTracking;
        boolean isTrackingHideForTemp;
        float[] mViewProjectModel;
        ByteBuffer yBuffer, uBuffer, vBuffer;
        synchronized (fieldLock) {
            videoWidth = mVideoWidth;
            videoHeight = mVideoHeight;
            isTracking = this.isTracking;
            isTrackingHideForTemp = this.isTrackingHideForTemp;

            //获取当前帧
            yBuffer = this.yBuffer;
            uBuffer = this.uBuffer;
            vBuffer = this.vBuffer;
            //设置显示窗口
            setViewport();
            if (0 == videoWidth || 0 == videoHeight) {
                return;
            }
            // The texture vertices are adjusted before drawing, so the tracked crop shows up in
            // this frame.
            checkFeatureTracking();
            // 在投影矩阵*相机视角矩阵基础上叠加模型变换矩阵，形成完整的最终变换矩阵
            mViewProjectModel = varyTools.getFinalMatrix();
            // The rotation is a turn of -rotateAngle about the z axis, applied on top of the
            // projection, camera and model matrix.
            if (isRotate) {
                Matrix.rotateM(mViewProjectModel, 0, -rotateAngle, 0, 0, 1.0f);
            }
        }
        //关键绘制调用
        glProgram.drawFrame(yBuffer, uBuffer, vBuffer, videoWidth, videoHeight, mViewProjectModel, isTracking, isTrackingHideForTemp, dataLock);

        // The positioning frame is rebuilt from the matrix after every drawn frame, so the host
        // sees the current pan.
        calculatePositioningFrame();
    }

    /**
     * The fixed 0.484-wide square is shifted by the current pan. In the column-major layout of
     * android.opengl.Matrix, indexes 12 and 13 hold the x and y translation and indexes 0 and 5
     * the scale. Dividing gives the pan in unscaled units, and halving maps the GL span of 2 onto
     * the 0 to 1 span. Y is negated because GL y points up while rect top points down. For
     * example, mat[0]=2 and mat[12]=0.4 give tx=0.2, an offset of -0.1 and a left edge of 0.158.
     */
    private void calculatePositioningFrame() {
        float[] mat;
        synchronized (fieldLock) {
            mat = varyTools.getMatrixCurrent();
        }

        // 大小0.484 * 0.484
        positioningRect.set(0.258f, 0.258f, 1 - 0.258f, 1 - 0.258f);
        float tx = mat[12] / mat[0];
        float ty = mat[13] / mat[5];
        positioningRect.offset(-tx / 2, ty / 2);

        if (mCallback != null) {
            mCallback.onPositioningFrameUpdate(positioningRect);
        }
    }

    public void updateFrameYUVData(ByteBuffer y, ByteBuffer u, ByteBuffer v,
                                   int width, int height) {
        // The pixel cap is checked before taking the lock: 3840x2160 (8,294,400) passes, while
        // 4096x4096 (16,777,216) is rejected.
        if (width * height > 15000000) {
            L.e(TAG, "illegal video size: pixel>15000000");
            return;
        }

        synchronized (fieldLock) {
            if (isDestroy) {
                return;
            }

            if (width <= 0 || height <= 0) {
                L.e(TAG, "illegal video size");
                return;
            }

            // When the size changes, the buffers are sized from the incoming plane capacities
            // rather than from width and height. mViewChange makes the next frame recompute the
            // projection for the new aspect ratio.
            if (width != mVideoWidth || height != mVideoHeight) {
                L.i(TAG, "videoSize changed width: " + width + " height: " + height);
                mVideoWidth = width;
                mVideoHeight = height;
                mViewChange = true;

                yBuffer = ByteBuffer.allocate(y.capacity());
                uBuffer = ByteBuffer.allocate(u.capacity());
                vBuffer = ByteBuffer.allocate(v.capacity());
            }
        }
        try {
            synchronized (dataLock) {
                // The fields can be null if surfaceDestroyed ran after the fieldLock block above,
                // or if no size was ever accepted; the frame is then dropped.
                if (yBuffer == null || uBuffer == null || vBuffer == null) {
                    mViewChange = false;
                    L.i(TAG, "render return");
                    return;
                }

                cloneBuffer(yBuffer, y);
                cloneBuffer(uBuffer, u);
                cloneBuffer(vBuffer, v);
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.i(TAG, "BufferUnderflowException: " + e);
        }
    }

    /**
     * dst is cleared so it takes bytes from index 0 up to its capacity. src is rewound so the
     * whole plane up to its limit is copied, whatever position the caller left. src is rewound
     * again afterwards so the caller sees it at 0. flip sets dst's limit to the number of bytes
     * copied; a 100-byte plane in a 120-byte buffer leaves position 0 and limit 100.
     */
    private void cloneBuffer(ByteBuffer dst, ByteBuffer src) {
        if (dst == null || src == null) {
            L.e(TAG, "cloneBuffer params is illegal");
            return;
        }

        dst.clear();
        src.rewind();
        dst.put(src);
        src.rewind();
        dst.flip();
    }

    /**
     * Allocates buffers for the I420 layout: a full Y plane and U and V planes of a quarter each.
     * For example, 640x480 gives 307200 bytes for Y and 76800 each for U and V. This runs under
     * fieldLock.
     */
    public void updateVideoSize(int width, int height) {
        synchronized (fieldLock) {
        if (width > 0 && height > 0) {
            if (width != mVideoWidth || height != mVideoHeight) {
                L.i(TAG, "videoSize changed width: " + width + " height: " + height);
                mVideoWidth = width;
                mVideoHeight = height;
                // This only allocates empty planes and flags a view change; the bytes arrive later
                // through updateFrameYUVData, which sees the same size and copies into these
                // buffers.
                mViewChange = true;

                int width4 = width * 4 / 4;
                int height4 = height * 4 / 4;

                int yuvPixelLength = height4 * width4;

                int quarter = yuvPixelLength / 4;
                yBuffer = ByteBuffer.allocate(yuvPixelLength);
                uBuffer = ByteBuffer.allocate(quarter );
                vBuffer = ByteBuffer.allocate(quarter );
            }
        } else {
            L.e(TAG, "illegal video size");
        }
        }
    }

    /**
     * Returns true only when onSurfaceChanged has recorded a change and ignoring is off;
     * setViewport clears the recorded flag at its end.
     */
    private boolean isOrientationChanged() {
        L.i(TAG, "isOrientationChanged: "
                + "isOrientationChanged " + isOrientationChanged + "  isOrientationChangeIgnore " + isOrientationChangeIgnore);
        return !isOrientationChangeIgnore && isOrientationChanged;
    }

    /**
     * Runs under fieldLock from onDrawFrame, and only when the video size, surface size or
     * rotation has changed. It picks an orthographic projection whose shorter axis spans -1 to 1,
     * so the video keeps its aspect ratio. firstScale and the two Full factors record the zoom
     * needed to fill the view along the other axis. Example: a 1080x1920 view (aspectRatio 1.78)
     * with 16:9 video (sWH 1.78) gets a y range of about ±3.17, so scaleMultipleHeightFull is
     * about 3.17 and scaleMultipleWidthFull is 1.
     */
    private void setViewport() {
        int videoWidth = mVideoWidth;
        int videoHeight = mVideoHeight;
        int viewWidth = mViewWidth;
        int viewHeight = mViewHeight;
        if (videoWidth != 0 && videoHeight != 0 && viewWidth != 0 && viewHeight != 0) {
            if (mViewChange || surfaceChanged) {
                // Both ratios are rounded to two decimals by m2, so 16:9 becomes 1.78 and
                // equal-looking ratios compare as equal.
                float sWH = m2(videoWidth / (float) videoHeight);
                if (expectedScale > 0 && expectedScale != sWH) {
                    sWH = expectedScale;
                }
                float aspectRatio = m2(viewWidth > viewHeight ?
                        viewWidth / (float) viewHeight : viewHeight / (float) viewWidth);
                // The angle is truncated to an int before dividing, so 90 and 270 give 1 (a
                // quarter turn that swaps the axes), and 0 and 180 give 0.
                int ava = (int) rotateAngle / 90 % 2;
                L.i(TAG, "setViewport: videoWidth/videoHeight=" + videoWidth + "/" + videoHeight
                        + ", viewWidth/viewHeight=" + viewWidth + "/" + viewHeight + ", expectedScale=" + expectedScale + ", rotateAngle=" + rotateAngle + ", sWH=" + sWH + ", aspectRatio=" + aspectRatio + ", ava=" + ava);
                // Portrait view. When the picture is not turned by an odd quarter turn, wide video
                // fits the width and its height range grows.
                if (viewHeight > viewWidth) {
                    if (!isRotate || ava != 1) {
                        if (sWH >= 1.0f) {
                            varyTools.ortho(-1.0f, 1.0f, -sWH * aspectRatio, sWH * aspectRatio, -1.0f, 1.0f);

                            firstScale = sWH * aspectRatio;
                            scaleMultipleWidthFull = 1.0f;
                            scaleMultipleHeightFull = firstScale;
                            if (!isCustomScaleMode || isOrientationChanged()) {
                                mScaleMode = -1;
                                mCurrentScale = 1.0f;
                            }
                        } else {
                            // Video taller than it is wide: hWS is height over width. The view's
                            // ratio decides whether the width or the height is the fitted axis.
                            float hWS = 1.0f / sWH;
                            if (aspectRatio >= hWS) {
                                varyTools.ortho(-1.0f, 1.0f, -aspectRatio / hWS, aspectRatio / hWS, -1.0f, 1.0f);
                                firstScale = 1.0f / hWS * aspectRatio;
                                scaleMultipleWidthFull = 1.0f;
                                scaleMultipleHeightFull = firstScale;
                                if (!isCustomScaleMode || isOrientationChanged()) {
                                    mScaleMode = -1;
                                }
                            } else {
                                varyTools.ortho(-hWS / aspectRatio, hWS / aspectRatio, -1.0f, 1.0f, -1.0f, 1.0f);
                                scaleMultipleWidthFull = firstScale = 1.0f / aspectRatio * hWS;
                                scaleMultipleHeightFull = 1.0f;
                                if (!isCustomScaleMode || isOrientationChanged()) {
                                    mScaleMode = -2;
                                }
                            }
                        }
                    } else {
                        // After a quarter turn in a portrait view, the video's ratio is inverted,
                        // because its width now runs along the view's height.
                        float wHRatio = m2(viewWidth / (float) viewHeight);
                        sWH = m2(1f / sWH);//倒置
                        if (wHRatio >= sWH) {
                            varyTools.ortho(-wHRatio / sWH, wHRatio / sWH, -1.0f, 1.0f, -1.0f, 1.0f);
                            scaleMultipleWidthFull = firstScale = wHRatio / sWH;
                            scaleMultipleHeightFull = 1.0f;
                            if (!isCustomScaleMode || isOrientationChanged()) {
                                mScaleMode = -2;
                            }
                        } else {
                            varyTools.ortho(-1.0f, 1.0f, -sWH / wHRatio, sWH / wHRatio, -1.0f, 1.0f);
                            firstScale = sWH / wHRatio;
                            scaleMultipleWidthFull = 1.0f;
                            scaleMultipleHeightFull = firstScale;

                            if (!isCustomScaleMode || isOrientationChanged()) {
                                mScaleMode = -1;
                            }
                        }
                    }
                    L.i(TAG, "setViewport: width mScaleMode=" + mScaleMode
                            + ", scaleMultipleWidthFull=" + scaleMultipleWidthFull
                            + ", scaleMultipleHeightFull=" + scaleMultipleHeightFull
                            + ", mCurrentScale=" + mCurrentScale
                            + ", isCustomScaleMode=" + isCustomScaleMode
                            + ", isRotate=" + isRotate
                            + ", ava == 1 " + (ava == 1)
                            + ", sWH=" + sWH
                    );
                } else {
                    // Landscape view: the inverted ratio is used only after an odd quarter turn.
                    if (isRotate && ava == 1) {
                        sWH = m2(1f / sWH);//倒置
                    }
                    if (aspectRatio >= sWH) {
                        varyTools.ortho(-aspectRatio / sWH, aspectRatio / sWH, -1.0f, 1.0f, -1.0f, 1.0f);
                        scaleMultipleWidthFull = firstScale = aspectRatio / sWH;
                        scaleMultipleHeightFull = 1.0f;
                        if (!isCustomScaleMode || isOrientationChanged()) {
                            mScaleMode = -2;
                            // Only this landscape case also resets mCurrentScale. For example, a
                            // 1.78 view with 4:3 video (sWH 1.33) gets an x range of ±1.34 and a
                            // current scale of 1.33/1.78, about 0.75.
                            mCurrentScale = 1f / aspectRatio * sWH;
                        }
                        L.i(TAG, "setViewport: height height mScaleMode=" + mScaleMode
                                + ", scaleMultipleWidthFull=" + scaleMultipleWidthFull
                                + ", scaleMultipleHeightFull=" + scaleMultipleHeightFull
                                + ", mCurrentScale=" + mCurrentScale
                                + ", isCustomScaleMode=" + isCustomScaleMode
                        );
                    } else {
                        if (!isCustomScaleMode || isOrientationChanged()) {
                            mScaleMode = -1;
                        }
                        varyTools.ortho(-1.0f, 1.0f, -sWH / aspectRatio, sWH / aspectRatio, -1.0f, 1.0f);
                        scaleMultipleWidthFull = 1.0f;
                        firstScale = 1 / aspectRatio * sWH;
                        scaleMultipleHeightFull = firstScale;
                        L.i(TAG, "setViewport: height width mScaleMode=" + mScaleMode
                                + ", scaleMultipleWidthFull=" + scaleMultipleWidthFull
                                + ", scaleMultipleHeightFull=" + scaleMultipleHeightFull
                                + ", mCurrentScale=" + mCurrentScale
                                + ", isCustomScaleMode=" + isCustomScaleMode
                        );
                    }
                }
                float willScale;
                // A current scale other than 0 and 1 is kept as it is. Otherwise the fill factor
                // for the mode is used: -2 takes the height factor and every other mode takes the
                // width factor.
                willScale = mCurrentScale != 0 && mCurrentScale != 1 ? mCurrentScale : 1;
                if (mCurrentScale == 0 || mCurrentScale == 1) {
                    willScale = mScaleMode == -2 ? scaleMultipleHeightFull : scaleMultipleWidthFull;
                }
                L.i(TAG, "setViewport: mScaleMode=" + mScaleMode
                        + ", scaleMultipleWidthFull=" + scaleMultipleWidthFull
                        + ", scaleMultipleHeightFull=" + scaleMultipleHeightFull
                        + ", mCurrentScale=" + mCurrentScale
                        + ", willScale=" + willScale
                );
                // The flags are cleared before the scale is reapplied, so isOrientationChanged no
                // longer affects later frames.
                surfaceChanged = false;
                isOrientationChanged = false;
                // The camera sits at z=1, looks at the origin and has y as up.
                varyTools.setCamera(0, 0, 1, 0, 0, 0, 0, 1, 0);
                float[] finalMatrix = varyTools.getFinalMatrix();
                if (isRotate) {
                    Matrix.rotateM(finalMatrix, 0, -rotateAngle, 0, 0, 1);
                }
                // The base matrix, rotated when a rotation is set, is handed to varyTools as its
                // starting matrix, before any scale or pan is reapplied.
                varyTools.setFirstMatrixCurrent(finalMatrix);

                //需要重置放大逻辑
                setScaleFactorSelf(willScale);
                mViewChange = false;
            }
        }
    }

    /**
     * Rounds half up to two decimals from the double's exact binary value; 16/9 gives 1.78 and 4/3
     * gives 1.33.
     */
    public static float m2(double value) {
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    private void onZoomFree(float scaleMode, float scaleFactor) {
        if (mCallback != null) {
            L.d(TAG, "onZoomFree scaleFactor=" + scaleMode + ", actualScaleFactor=" + scaleFactor);
            mCallback.onZoomFree(scaleMode, scaleFactor);
        }
    }

    /**
     * isDestroy stops updateFrameYUVData until the next onSurfaceCreated. Zero sizes make
     * onDrawFrame skip drawing and force new buffers on the next frame, and the scale goes back to
     * 1.
     */
    public void surfaceDestroyed() {
        synchronized (fieldLock) {
            isDestroy = true;
            mVideoWidth = 0;
            mVideoHeight = 0;

            yBuffer = null;
            uBuffer = null;
            vBuffer = null;
            //重新来
            mCurrentScale = 1.0f;
            scale(mCurrentScale);
        }
    }

    //region ========== Zoom ==========

    private void setOnDoubleTap(final PointF pointF) {
        // Switches the zoom on each call. Any scale above 1 goes back to 1; otherwise the zoom
        // goes to whichever fill factor is above 1.
        synchronized (fieldLock) {
            if (!config.isScalable()) {
                return;
            }

            //切换回来
            if (mCurrentScale > 1) {
                // The mode reported for scale 1 is -2 when the width fill factor exceeds 1, and -1
                // otherwise.
                mCurrentScale = 1;
                mScaleMode = scaleMultipleWidthFull > 1 ? -2 : -1;
            } else {
                // Example: in a portrait view with 16:9 video, the width factor is 1, so mode -2
                // and the height factor of about 3.17 are chosen.
                if (scaleMultipleWidthFull > 1) {
                    mScaleMode = -1;
                    mCurrentScale = scaleMultipleWidthFull;
                } else {
                    mScaleMode = -2;
                    mCurrentScale = scaleMultipleHeightFull;
                }
            }
            // The host is told the target scale before the animation starts, not when it ends.
            onZoomFree(mScaleMode, mCurrentScale);

            if (pointF != null) {
                // A 300 ms animation drives progress from 0 to 1. The listener captures the
                // translate and scale at its creation, so every frame interpolates from the
                // pre-tap state.
                ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(300);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    final float[] lastTranslate = varyTools.getTranslate();
                    final float[] lastScale = varyTools.getScale();

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float factor = (float) animation.getAnimatedValue();
                        synchronized (fieldLock) {
                            // ResultMapper derives yScale from the target scale, the starting
                            // scale and the progress.
                            float yScale = ResultMapper.subtractMultiplyAdd(mCurrentScale,
                                    lastScale[0], factor, lastScale[0]);
                            // When zooming in, each step passes the shift that keeps the tapped
                            // point fixed: (point − translate) × (1 − newScale/oldScale). Going
                            // from scale 1 to 2 with the tap at x 0.5 and no pan gives -0.5.
                            if (mCurrentScale != 1) {
                                float[] scale = varyTools.getScale();
                                varyTools.scale(yScale, yScale, 0);
                                float xST = -(varyTools.getScale()[0] / scale[0] - 1);
                                float newX = (pointF.x - varyTools.getTranslate()[0]) * xST;

                                float yST = -(varyTools.getScale()[1] / scale[1] - 1);
                                float newY = (pointF.y - varyTools.getTranslate()[1]) * yST;

                                varyTools.translate(newX, newY, 0);
                            } else {
                                varyTools.scale(yScale, yScale, 0);
                                // When zooming back to 1, the argument is the target minus the
                                // current translate. The target eases from the starting pan to
                                // zero as progress reaches 1.
                                varyTools.translate(lastTranslate[0] * (1 - factor) - varyTools.getTranslate()[0],
                                        lastTranslate[1] * (1 - factor) - varyTools.getTranslate()[1],
                                        0);
                            }
                        }
                        // The host is asked to render on every animation tick, outside fieldLock.
                        if (mCallback != null) {
                            mCallback.onRender();
                        }
                    }
                });
                animator.start();
            } else {
                // Without a tap point, the new scale is applied at once with no animation or pan
                // adjustment.
                varyTools.scale(mCurrentScale, mCurrentScale, 0);
            }
        }
    }

    /**
     * The clamp applies to mCurrentScale, not to the argument, so pinch zoom clamps the total it
     * has already multiplied up. With a maximum of 4 and a current scale of 5, varyTools gets 4
     * and the current scale becomes 4. While surfaceChanged is set, the raw argument is stored
     * instead. On first use (firstScale 0), the argument becomes firstScale and scale 1 is
     * applied.
     */
    private void scale(float scaleFactor) {
        if (!config.isScalable()) {
            return;
        }

        float scaleFactor1 = Math.max(Math.min(mCurrentScale, config.getMaxScaleFactor()), config.getMinScaleFactor());

        if (firstScale == 0 && scaleFactor > 0) {
            firstScale = scaleFactor;
            scaleFactor1 = 1;
            varyTools.scale(scaleFactor1, scaleFactor1, 0);
            scaleFactor = scaleFactor1;
        } else {
            varyTools.scale(scaleFactor1, scaleFactor1, 0);
            if (!surfaceChanged) {
                scaleFactor = scaleFactor1;
            }
        }

        mCurrentScale = scaleFactor;
    }

    // 以指定的中心点进行缩放
    private void scale(float scaleFactor, PointF centerPoint) {
        // The scale is read before and after the zoom, and the pan is shifted so centerPoint keeps
        // its place, using the same formula as the double-tap animation.
        synchronized (fieldLock) {
            if (!config.isScalable()) {
                return;
            }
            float[] scaleValue = varyTools.getScale();
            scale(scaleFactor);
            float xST = -(varyTools.getScale()[0] / scaleValue[0] - 1);
            float newX = (centerPoint.x - varyTools.getTranslate()[0]) * xST;

            float yST = -(varyTools.getScale()[1] / scaleValue[1] - 1);
            float newY = (centerPoint.y - varyTools.getTranslate()[1]) * yST;

            varyTools.translate(newX, newY, 0);
        }
    }

    /**
     * 按照view坐标变换
     */
    public void setScaleFactor(float scaleFactor) {
        setScaleFactor(scaleFactor, null);
    }

    /**
     * This enters custom scale mode, whose value then overrides later automatic modes. cPoint is
     * given in view units, and the host is asked to render.
     */
    public void setScaleFactor(float scaleFactor, PointF cPoint) {
        L.i(TAG, "setScaleFactor :" + scaleFactor);
        isCustomScaleMode = true;
        customScale = scaleFactor;
        setScaleFactorWithCPoint(scaleFactor, cPoint);

        if (mCallback != null) {
            mCallback.onRender();
        }
    }


    /**
     * Read under fieldLock because the render and touch paths write this value.
     */
    public float getScaleFactor() {
        synchronized (fieldLock) {
            return mCurrentScale;
        }
    }

    /**
     * Internal callers use this so that a rebuild of the view does not switch on custom scale
     * mode.
     */
    private void setScaleFactorSelf(float scaleFactor) {
        setScaleFactorWithCPoint(scaleFactor, null);
    }

    private void setScaleFactorWithCPoint(float scaleFactor, PointF cPoint) {
        synchronized (fieldLock) {
            if (!config.isScalable()) {
                return;
            }
            // The requested value (-1, -2 or a factor) is recorded as the mode before being mapped
            // to a real factor.
            mScaleMode = isCustomScaleMode ? customScale : scaleFactor;
            L.d(TAG, "setExactScaleFactor: " + scaleFactor);

            // Modes -1 and -2 map to the fill factors. A result of zero or below is ignored, which
            // happens when setViewport has not yet computed the factors.
            if (scaleFactor == -1) {
                scaleFactor = scaleMultipleWidthFull;
            } else if (scaleFactor == -2) {
                scaleFactor = scaleMultipleHeightFull;
            }

            if (scaleFactor > 0) {
                L.d(TAG, "setExactScaleFactor real: " + scaleFactor);
                mCurrentScale = scaleFactor;
                float[] scaleValue = varyTools.getScale();
                varyTools.scale(scaleFactor, scaleFactor, 0);
                if (cPoint != null) {
                    // cPoint is overwritten in place with GL coordinates computed from half its x
                    // and y. With a view 1000 wide, x 1000 becomes 500 and then 0.
                    toOpenGLCoordinate(cPoint, cPoint.x / 2, cPoint.y / 2);
                    float xST = -(varyTools.getScale()[0] / scaleValue[0] - 1);
                    float newX = (cPoint.x - varyTools.getTranslate()[0]) * xST;

                    float yST = -(varyTools.getScale()[1] / scaleValue[1] - 1);
                    float newY = (cPoint.y - varyTools.getTranslate()[1]) * yST;

                    varyTools.translate(newX, newY, 0);
                } else {
                    // At exactly one of the fill factors the pan is re-initialised; any other
                    // factor passes a zero translation.
                    if (scaleFactor == scaleMultipleHeightFull || scaleFactor == scaleMultipleWidthFull) {
                        varyTools.initTranslate();
                    } else {
                        varyTools.translate(0, 0, 0);
                    }
                }
            } else {
                L.d(TAG, "setExactScaleFactor ignore: " + scaleFactor);
            }
        }
    }

    /**
     * 返回缩放到最大的最大值
     * 0：表示没有初始化
     */
    private float scaleMultipleWidthFull;
    /**
     * Only setViewport sets these two factors. Double tap and pinch compare scaleMultipleWidthFull
     * with 1 to choose between the -1 and -2 modes.
     */
    private float scaleMultipleHeightFull;

    @SuppressLint("FloatMath")
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Euclidean distance; tracking uses it to measure the gap between the current and target
     * centres.
     */
    private float calculatePointDistance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
    }

    private void toOpenGLCoordinate(PointF pointF, float x, float y) {
        // 屏幕的硬件坐标(左上角为原点，右下角最大),转换成OpenGL坐标系中的坐标（中心为原点[0,0]，左下角是[-1,-1]，右上角是[1,1]）
        synchronized (fieldLock) {
            // For a view 1080 wide, x 270 maps to -0.5. Y is flipped, so the top edge gives +1 and
            // the bottom edge -1.
            pointF.x = (x / mViewWidth) * 2 - 1;
            pointF.y = -((y / mViewHeight) * 2 - 1);
        }
    }

    public void processTouchEvent(MotionEvent event) {
        synchronized (fieldLock) {
            // The whole handler runs under fieldLock. The pointer is converted first, so every
            // case sees GL coordinates.
            toOpenGLCoordinate(currentPoint, event.getX(), event.getY());
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_POINTER_UP) {
                zoomSign = false;
            }
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mPinchedMode = DRAG;
                    downPoint.set(currentPoint);
                    // The press start time lets ACTION_UP decide whether this press was short
                    // enough to be a tap.
                    touchDownTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                    // A tap is a press no longer than the timeout. A second tap whose release
                    // comes within the timeout of the first release counts as a double tap; with a
                    // 300 ms timeout, releases at 1000 and 1250 qualify. A later tap outside the
                    // window becomes the new first tap.
                    long thisDownTime = System.currentTimeMillis();
                    if ((thisDownTime - touchDownTime) <= CLICK_DURATION_TIME
                            && config.isSupportDoubleClick()) {
                        if (thisDownTime - lastSingleClickTime <= CLICK_DURATION_TIME) {
                            if (doubleClickCheck.isValid()) {
                                // The double tap is centred on the release point in GL
                                // coordinates.
                                setOnDoubleTap(currentPoint);
                            }
                            lastSingleClickTime = -1;
                            touchDownTime = -1;
                        } else {
                            lastSingleClickTime = thisDownTime;
                        }
                    }

                    if (mCallback != null) {
                        mCallback.onRender();
                    }
                    mPinchedMode = NONE;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // The end of a pinch is reported only after a handled zoom move. At scale
                    // exactly 1 the reported mode is -1 or -2 and is also stored in mScaleMode.
                    if (mCallback != null && mPinchedMode == ZOOM && zoomSign) {
                        float scaleMode = mCurrentScale == 1 ? (scaleMultipleWidthFull > 1 ? -2 : -1) : mCurrentScale;
                        if (mCurrentScale == 1) {
                            mScaleMode = scaleMode;
                        }
                        onZoomFree(scaleMode, mCurrentScale);
                    }
                    mPinchedMode = NONE;
                    if (mCallback != null) {
                        mCallback.onRender();
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // 当有两个手指按在屏幕上时，计算两指之间的距离
                    float newDistance = spacing(event);
                    // mOrigDist and the zoom centre are only recorded when the fingers are more
                    // than 10 px apart, but the mode becomes ZOOM either way.
                    if (newDistance > 10f) {
                        mPinchedMode = ZOOM;
                        mOrigDist = newDistance;
                        toOpenGLCoordinate(zoomCenterPoint, (event.getX(0) + event.getX(1)) / 2,
                                (event.getY(0) + event.getY(1)) / 2);
                        L.d("IOTCamera", "Action_Pointer_Down" + " -> origDist(" + mOrigDist + ")");
                    }
                    mPinchedMode = ZOOM;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mPinchedMode == ZOOM) {
                        if (!zoomMove(event)) {
                            // A skipped zoom step returns early, so no render is requested and
                            // downPoint keeps its older value.
                            return;
                        }
                    } else if (mPinchedMode == DRAG) {
                        // Drags are dropped for 33 ms after the last zoom step, as mLastZoomTime
                        // is only set by zoomMove; this stops jumps right after a pinch.
                        if (System.currentTimeMillis() - mLastZoomTime < 33) {
                            return;
                        }

                        if (downPoint.equals(currentPoint)) {
                            return;
                        }

                        // downPoint is moved to the current point after each handled move, so each
                        // translate gets only the change since the previous move.
                        boolean isReachEdge = varyTools.translate(currentPoint.x - downPoint.x,
                                currentPoint.y - downPoint.y, 0);

                        if (mCallback != null) {
                            mCallback.onMove(isReachEdge);
                        }
                    }
                    if (mCallback != null) {
                        mCallback.onRender();
                    }

                    downPoint.set(currentPoint);

                    break;
                // Outside and cancel events change nothing here, but they have already cleared
                // zoomSign above.
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_CANCEL:
                    break;
                default:
                    break;
            }
        }
    }

    // 当ZOOM双指缩放时计算缩放倍数，返回false表示忽略本次事件
    private boolean zoomMove(MotionEvent event) {
        // At most one zoom step is applied every 33 ms, about 30 per second.
        if (System.currentTimeMillis() - mLastZoomTime < 33) { // 两次缩放事件至少间隔 33ms
            return false;
        }
        if (event.getPointerCount() == 1) { // 只剩一个手指时忽略此单指事件
            return false;
        }
        float newDist = spacing(event); // 计算双指距离
        // The pinch must change by more than 10 px to count. For example, going from 200 to 230 px
        // gives a ratio of 1.15, which turns a scale of 2 into 2.3.
        if (newDist > 10f && Math.abs(newDist - mOrigDist) > 10f) {
            float scale = newDist / mOrigDist; // 缩放比例
            mCurrentScale *= scale;
            mOrigDist = newDist;
            scale(scale, zoomCenterPoint);
            float scaleMode = mCurrentScale == 1 ? (scaleMultipleWidthFull > 1 ? -2 : -1) : mCurrentScale;
            if (mCurrentScale == 1) {
                mScaleMode = scaleMode;
            }
            onZoomFree(scaleMode, mCurrentScale);
        }
        // zoomSign is set even when the change was below the threshold, so lifting a finger still
        // reports the current zoom.
        zoomSign = true;
        L.d("IOTCamera", "newDist(" + newDist + ") / origDist(" + mOrigDist + ") = zoom scale(" + mCurrentScale + ")");

        mLastZoomTime = System.currentTimeMillis();
        return true;
    }

    //endregion ============================================================


    public void clearRenderer() {
        // Must run on the GL thread with a current context. The clear color set here is used by
        // later glClear calls, not by this one.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glClearColor(0, 0, 0, 0);
    }


    //region ========== Rotation ==========

    public float getRotation() {
        synchronized (fieldLock) {
            return rotateAngle;
        }
    }

    /**
     * Any nonzero angle sets isRotate. mViewChange makes the next frame rebuild the projection,
     * swapping the axes for odd quarter turns.
     */
    public void setRotation(float angel) {
        synchronized (fieldLock) {
            rotateAngle = angel;
            isRotate = angel != 0;
            mViewChange = true;
        }
    }

    //endregion ============================================================


    public void setExpectedVideoWH(int width, int height) {
    }

    public void setOrientation(int orientation) {
        L.i(TAG, "setOrientation " + orientation);
        // Any value other than ORIENTATION_UNDEFINED replaces the display check in isPortrait.
        this.orientation = orientation;
        isPortrait = isPortrait();
    }

    private boolean isPortrait() {
        L.i(TAG, "isPortrait " + orientation);
        // With no explicit orientation, the display rotation decides: ROTATION_90 and ROTATION_270
        // count as landscape. Without a context the result is true.
        if (orientation == Configuration.ORIENTATION_UNDEFINED) {
            if (mContext != null) {
                Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                L.i(TAG, "display.getRotation()=" + display.getRotation() + ", mContext=" + mContext);
                return !(display.getRotation() == Surface.ROTATION_90
                        || display.getRotation() == Surface.ROTATION_270);
            } else {
                return true;
            }
        } else {
            // An explicit orientation counts as portrait only when it equals 2.
            return orientation == 2;
        }
    }


    /**
     * Returns the config instance in use, so changes to it affect scaling and touch handling
     * straight away.
     */
    @NonNull
    public MonitorConfig getConfig() {
        return config;
    }

    public void setConfig(@NonNull MonitorConfig config) {
        this.config = config;
    }

    /**
     * Holds one callback; a new call replaces it and null turns all notifications off.
     */
    public void registorRenderCallback(OnRenderCallback callback) {
        mCallback = callback;
    }

    /**
     * Turning tracking off starts an animation back to the full frame (0, 0, 1, 1). Resetting
     * enterTracking makes the next start animate in again. Both effects need mTrackingRect to
     * exist.
     */
    public void setTrackingStatus(boolean isTrack) {
        synchronized (fieldLock) {
            isTracking = isTrack;
            enterTracking = false;
            if (!isTrack) {
                isTrackAnimating = true;
                setTrackRect(0, 0, 1, 1);
            }
        }
    }

    public void setTrackingHideForTemp(boolean isHide) {
        synchronized (fieldLock) {
            this.isTrackingHideForTemp = isHide;
        }
    }

    /**
     * Takes the object's box in video pixels. It builds a crop 1.3 times the box height, with a
     * width set by the video aspect ratio, centred on the box, moved to stay inside the frame and
     * normalised. For 1920x1080 video with a box from x 900 to 1100 and y 400 to 600, the crop is
     * about left 0.40, top 0.34, right 0.64 and bottom 0.58.
     */
    public void setTrackingRect(int x, int y, int x1, int y1) {
        synchronized (fieldLock) {
            if (!isTracking) {
                return;
            }

            if (mTrackingRect == null) {
                mTrackingRect = new RectF();
            }

            int width = mVideoWidth;
            int height = mVideoHeight;
            float fX = (x + x1) / 2f;
            float fY = (y + y1) / 2f;
            float hT = (y1 - y) * 1.3f;
            float wT = (float) width / height * hT;

            //物体全大框出
            if (hT > height || wT > width) {
                // A crop larger than the frame on either axis falls back to the whole picture.
                setTrackRect(0f, 0f, 1, 1);
                return;
            }
            // clamp
            fX = Math.min(Math.max(fX, wT / 2), width - wT / 2);
            fY = Math.min(Math.max(fY, hT / 2), height - hT / 2);

            setTrackRect((fX - wT / 2) / width, (fY - hT / 2) / height, (fX + wT / 2) / width, (fY + hT / 2) / height);
        }
    }

    /**
     * Does nothing until setTrackingRect has created the rectangle.
     */
    private void setTrackRect(float x, float y, float x1, float y1) {
        synchronized (fieldLock) {
            if (mTrackingRect != null) {
                mTrackingRect.left = x;
                mTrackingRect.top = y;
                mTrackingRect.right = x1;
                mTrackingRect.bottom = y1;
            }
        }
    }

    /**
     * Runs under fieldLock inside onDrawFrame. Indexes 0, 1, 4 and 3 of the texture vertices read
     * as left, top, right and bottom, following the vertex order written by updateVerticesT.
     */
    private void checkFeatureTracking() {
        FloatBuffer finalBuffer = glProgram.getVerticesT();

        if (isTrackAnimating && mTrackingRect != null) {
            // 动画中
            if (mOriginRect == null) {
                // The first animated frame only records the start rectangle and time, so the
                // vertices change from the next frame on.
                trackAnimationStartTime = System.currentTimeMillis();
                mOriginRect = new RectF(finalBuffer.get(0), finalBuffer.get(1),
                        finalBuffer.get(4), finalBuffer.get(3));
                return;
            } else {
                if (System.currentTimeMillis() - trackAnimationStartTime <= 500) {
                    // Progress is elapsed time over 500 ms; 250 ms gives 0.5.
                    float progress = (float) (System.currentTimeMillis() - trackAnimationStartTime) / 500;

                    L.d(TAG, "progress:" + progress);

                    mAnimatingRect.left = ResultMapper.subtractMultiplyAdd(mTrackingRect.left, mOriginRect.left, progress, mOriginRect.left);
                    mAnimatingRect.top = ResultMapper.subtractMultiplyAdd(mTrackingRect.top, mOriginRect.top, progress, mOriginRect.top);
                    // Right and bottom are the interpolated left and top plus a width and height
                    // interpolated the same way.
                    mAnimatingRect.right = mAnimatingRect.left + mOriginRect.width()
                            + (mTrackingRect.width() - mOriginRect.width()) * progress;
                    mAnimatingRect.bottom = mAnimatingRect.top + mOriginRect.height()
                            + (mTrackingRect.height() - mOriginRect.height()) * progress;
                    updateVerticesT(mAnimatingRect);
                    return;
                } else {
                    // After 500 ms the target is written exactly and the animation ends. Control
                    // then falls through to the following logic in the same frame.
                    mOriginRect = null;
                    // 结束动画
                    updateVerticesT(mTrackingRect);
                    isTrackAnimating = false;
                    if (mCallback != null) {
                        mCallback.onRender();
                    }
                }
            }
        }

        // 跟随逻辑
        if (isTracking && mTrackingRect != null) {
            // The first frame with tracking on starts a timed animation toward the target instead
            // of stepping.
            if (!enterTracking) {
                enterTracking = true;
                isTrackAnimating = true;
            } else {
                mSEICurRect.set(finalBuffer.get(0), finalBuffer.get(1),
                        finalBuffer.get(4), finalBuffer.get(3));
                float disGap = calculatePointDistance(mSEICurRect.centerX(), mSEICurRect.centerY(),
                        mTrackingRect.centerX(), mTrackingRect.centerY());

                float sizeGap = mTrackingRect.width() - mSEICurRect.width();
                float newSizeGap = 0;

                // The size only changes when the width gap exceeds 0.02, and then by a fixed
                // ±0.02; a gap of 0.1 gives +0.02.
                if (Math.abs(sizeGap) > 0.02f) {
                    newSizeGap = SEI_SIZE_INCREMENT * sizeGap / Math.abs(sizeGap);
                }

                if (disGap > SEI_DIS_INCREMENT || newSizeGap != 0) {
                    float disX = 0;
                    // The centre moves 0.01 along the direction to the target. A target 0.05 to
                    // the right gives disX 0.01, and gaps of 0.01 or less are not moved.
                    if (disGap > SEI_DIS_INCREMENT) {
                        disX = (mTrackingRect.centerX() - mSEICurRect.centerX()) / disGap * SEI_DIS_INCREMENT;
                    }
                    float disY = 0;
                    if (disGap > SEI_DIS_INCREMENT) {
                        disY = (mTrackingRect.centerY() - mSEICurRect.centerY()) / disGap * SEI_DIS_INCREMENT;
                    }
                    float centerX = mSEICurRect.centerX() + disX;
                    float centerY = mSEICurRect.centerY() + disY;

                    // The stepped rectangle keeps its new centre and grows width and height by the
                    // same amount.
                    mSEIIncRect.set(centerX - (mSEICurRect.width() + newSizeGap) / 2,
                            centerY - (mSEICurRect.height() + newSizeGap) / 2,
                            centerX + (mSEICurRect.width() + newSizeGap) / 2,
                            centerY + (mSEICurRect.height() + newSizeGap) / 2);

                    updateVerticesT(mSEIIncRect);
                }
            }
        }
    }

    /**
     * Writes into glProgram's vertex buffer in place, in the order (left, top), (left, bottom),
     * (right, bottom), (right, top), which checkFeatureTracking relies on when it reads the buffer
     * back.
     */
    private void updateVerticesT(RectF rect) {
        FloatBuffer finalBuffer = glProgram.getVerticesT();
        finalBuffer.put(0, rect.left);
        finalBuffer.put(1, rect.top);

        finalBuffer.put(2, rect.left);
        finalBuffer.put(3, rect.bottom);

        finalBuffer.put(4, rect.right);
        finalBuffer.put(5, rect.bottom);

        finalBuffer.put(6, rect.right);
        finalBuffer.put(7, rect.top);
    }

    /**
     * When true, a recorded orientation change no longer resets the scale mode in custom scale
     * mode.
     */
    public void setOrientationChangeIgnore(boolean b) {
        isOrientationChangeIgnore = b;
    }
}
