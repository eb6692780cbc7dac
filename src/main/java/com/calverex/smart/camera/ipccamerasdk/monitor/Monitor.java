/*
 * Provides a YUV surface view that draws only frames whose type and index match the ones set on
 * it. It applies rotation and moves a tracking box from the frame's SEI data. It also turns
 * touches into control calls: a confirmed single tap goes to the click callback, and a long drag
 * made at the picture border becomes a left, right, up or down PTZ callback. onMove, onScroll and
 * onTouch share the border, moving and direction state: onMove sets the border flag, onScroll
 * picks a direction, and onTouch cancels the move and clears that state when the finger lifts. A
 * RockerHelper receives the same touches, and while it is in rocker mode the gesture detector is
 * bypassed.
 */
package com.calverex.smart.camera.ipccamerasdk.monitor;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Keep;

import com.alibaba.fastjson.JSON;
import com.calverex.smart.camera.camerasdk.bean.ThingAudioFrameInfo;
import com.calverex.smart.camera.camerasdk.bean.ThingVideoFrameInfo;
import com.calverex.smart.camera.camerasdk.bean.ThingVideoSEIInfo;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.IRegistorIOTCListener;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.OnCameraGestureListener;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.OnRenderDirectionCallback;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.OnRenderZoomListener;
import com.calverex.smart.camera.middleware.FrameDataListener;
import com.calverex.smart.camera.middleware.PositioningFrameView;
import com.calverex.smart.camera.middleware.RockerHelper;
import com.calverex.smart.camera.utils.chaos.L;
import com.calverex.smart.ipc.yuv.monitor.YUVMonitorSurfaceView;

import java.nio.ByteBuffer;
import java.util.List;

@Keep
public class Monitor extends YUVMonitorSurfaceView implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, IRegistorIOTCListener {
    private static final int SCROLL_DISTANCE = 150;
    private static final String TAG = "ThingMonitor";
    /**
     * Set by onMove. onScroll only reports a direction while this is true, and it is cleared on
     * ACTION_UP after a PTZ move.
     */
    private boolean isBorder;
    /**
     * Becomes true once onScroll has reported a direction, so that ACTION_UP knows to send
     * onCancel.
     */
    private boolean isPTZMoving;
    /**
     * Counts mismatch log lines. It is never reset, so at most 60 are written for the life of the
     * view.
     */
    int mLogCount;
    private FrameDataListener mPositioningFrameCallback;
    private MonitorClickCallback onCameraGestureListener;
    private OnRenderDirectionCallback onRenderDirectionCallback;
    private OnRenderZoomListener zoomListener;
    /**
     * Zero means no run of frames without usable SEI is being timed; otherwise it holds the run's
     * start time in milliseconds.
     */
    private long emptySEIInfoTime = 0;
    /**
     * The last direction reported in this gesture: -1 none, 0 onLeft, 1 onRight, 2 onUp, 3 onDown.
     */
    private int direction = -1;
    float mDistanceX;
    float mDistanceY;
    final int defaultType = -1;
    //监听画面的类型
    private int type = -1;
    private int multiIndex = -1;

    /**
     * The rotation last passed to the superclass. It is compared in setRealMRotation so an
     * unchanged value is not sent again.
     */
    private float mCurrentPlayerRotation = -1.0f;
    /**
     * The rotation given through setMRotation. It is reapplied to frames that carry no SEI
     * rotation; -1 means none was set.
     */
    private float mPlayerRotationParam = -1.0f;
    private final GestureDetector gestureDetector;

    private final RockerHelper rockerHelper;


    @Override
    public void receiveFrameYUVData(int sessionId, ByteBuffer yBuffer, ByteBuffer uBuffer, ByteBuffer vBuffer, ThingVideoFrameInfo videoFrameInfo, Object extra) {
        //rotation 不为-1，画面旋转到正常角度显示；为-1，画面不旋转显示
        if (videoFrameInfo.getnRotationSei() >= 0) {
            setRealMRotation(0);
        } else {
            setRealMRotation(mPlayerRotationParam);
        }
        // 接收到的视频帧类型 和 监听的类型 不同，则不显示
        if (this.type == videoFrameInfo.getType() && multiIndex == videoFrameInfo.getIndex()) {
            // With a null plane nothing is drawn or tracked, but the positioning callback below
            // still receives the frame.
            if (!(yBuffer == null || uBuffer == null || vBuffer == null)) {
                updateFrameYUVData(yBuffer, uBuffer, vBuffer, videoFrameInfo.getWidth(), videoFrameInfo.getHeight());
                //帧的宽高
                int showWidth = videoFrameInfo.getShowWidth();
                int showHeight = videoFrameInfo.getShowHeight();
                // The display size falls back to the decoded size only when both are zero. For
                // example, a 1920x1080 frame with show size 0x0 is laid out as 1920x1080.
                if (showWidth == 0 && showHeight == 0) {
                    showWidth = videoFrameInfo.getWidth();
                    showHeight = videoFrameInfo.getHeight();
                }
                setExpectedVideoWH(showWidth, showHeight);

                handleSeiInfo(videoFrameInfo);
            }
            // The listener must be a PositioningFrameView, because it is cast to one here.
            if (this.mPositioningFrameCallback != null) {
                ((PositioningFrameView) this.mPositioningFrameCallback).receiveFrameYUVData(sessionId, yBuffer, uBuffer, vBuffer, videoFrameInfo, extra);
            }
        } else {
            if (mLogCount < 60) {
                mLogCount++;
                L.e(TAG, "receiveFrameYUVData video frame type=" + videoFrameInfo.getType() + " no match monitor type=" + this.type);
            }
        }
    }

    @Override
    public void onZoomFree(float freeStatus, float currentVideoScale) {
        if (zoomListener != null) {
            // The listener is posted to the main looper, so it runs on the UI thread whatever
            // thread calls onZoomFree.
            new Handler(Looper.getMainLooper()).post(() -> {
                zoomListener.onZoomFree(freeStatus, currentVideoScale);
                L.d(TAG, "freeStatus : " + freeStatus + ", currentVideoScale : " + currentVideoScale);
            });
        }
    }

    private void setRealMRotation(float rotation) {
        // A negative rotation means not set and leaves the current rotation unchanged.
        if (rotation < 0.0f) {
            return;
        }
        if (this.mCurrentPlayerRotation != rotation) {
            L.d(TAG, "setRealMRotation: " + rotation);
            this.mCurrentPlayerRotation = rotation;
            super.setMRotation(rotation);
        }
    }

    @Override
    public void receivePCMData(int sessionId, ByteBuffer pcmData, ThingAudioFrameInfo audioFrameInfo, Object extra) {
    }

    @Override
    public void onSessionStatusChanged(Object camera, int sessionId, int status) {
    }

    /**
     * 处理sei信息
     */
    private void handleSeiInfo(ThingVideoFrameInfo videoFrameInfo) {
        boolean isSEIEmpty = true;

        // Any non-empty SEI string shows the tracking box again, even if no matching object is
        // found below.
        if (!TextUtils.isEmpty(videoFrameInfo.seiInfo)) {
            setTrackingHideForTemp(false);
            try {

                ThingVideoSEIInfo seiInfo = JSON.parseObject(videoFrameInfo.seiInfo, ThingVideoSEIInfo.class);
                // The version chooses which object type counts: version 1 looks for type 2 and
                // version 0 for type 0. Only the first match is used, and it resets the empty-SEI
                // timer.
                int v = seiInfo.getAgtx().getV();
                List<ThingVideoSEIInfo.AgtxBean.IvaBean.OdBean> odList = seiInfo.getAgtx().getIva().getOd();
                for (int i = 0; i < odList.size(); i++) {
                    if (v == 1 && odList.get(i).getObj().getType() == 2
                            || v == 0 && odList.get(i).getObj().getType() == 0) {
                        List<Integer> rect = seiInfo.getAgtx().getIva().getOd().get(i).getObj().getRect();
                        // The rect list is read as left, top, right, bottom and needs at least
                        // four entries. A shorter list, a missing field or bad JSON throws, is
                        // caught below, and the frame counts as empty.
                        setTrackingRect(rect.get(0), rect.get(1), rect.get(2), rect.get(3));
                        emptySEIInfoTime = 0;
                        isSEIEmpty = false;
                        break;
                    }
                }
            } catch (Exception e) {
                L.e(TAG, "SEI information analysis failed");
            }
        }
        // The box is cleared only after empty frames last more than 5000 ms. For example, the
        // first empty frame at 1000 ms starts the timer, and one at 6001 ms (5001 ms later) resets
        // the box to the whole frame, hides it and clears the timer.
        if (isSEIEmpty) {
            if (emptySEIInfoTime == 0) {
                emptySEIInfoTime = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - emptySEIInfoTime > 5000) {
                setTrackingRect(0, 0, videoFrameInfo.getWidth(), videoFrameInfo.getHeight());
                setTrackingHideForTemp(true);
                emptySEIInfoTime = 0;
            }
        }
    }

    private void setTrackingHideForTemp(boolean hide) {
        mRenderer.setTrackingHideForTemp(hide);
    }

    @Deprecated
    public float getScale() {
        // Always returns 0 and does not read the renderer's scale.
        return 0;
    }

    @Override
    public void setMRotation(float mRotation) {
        // The value is saved first so that later frames without SEI rotation can reapply it.
        this.mPlayerRotationParam = mRotation;
        setRealMRotation(mRotation);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the rocker's pending handler messages so none run after the view leaves the
        // window.
        rockerHelper.handler.removeCallbacksAndMessages(null);
    }

    public void setZoomListener(OnRenderZoomListener listener) {
        this.zoomListener = listener;
    }

    public void setExpectedVideoWH(int width, int height) {
        this.mRenderer.setExpectedVideoWH(width, height);
    }

    public void setScaleFactor(float scaleFactor) {
        L.d(TAG, "scaleFactor: " + scaleFactor);

        // -1 fits the width and -2 fits the height. A value within 0.01 of 1 (for example 1.005)
        // is sent to the renderer as a scale about the view centre. Any other value goes to
        // setMScale.
        if (scaleFactor == -1) {
            scaleToFitWidth();
        } else if (scaleFactor == -2) {
            scaleToFitHeight();
        } else if (Math.abs(scaleFactor - 1f) < 0.01f) {
            mRenderer.setScaleFactor(scaleFactor, new PointF(getWidth() / 2f, getHeight() / 2f));
        } else {
            setMScale(scaleFactor);
        }
    }

    @Deprecated
    @Keep
    public void setOnCameraGestureListener(Object obj) {
        if (obj instanceof OnCameraGestureListener) {
            // Only an OnCameraGestureListener is used, and its onActionUp becomes the click
            // action; other objects are ignored.
            setOnMonitorClickListener(((OnCameraGestureListener) obj)::onActionUp);
        }
    }

    public void setMultiIndex(int multiIndex) {
        this.multiIndex = multiIndex;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    public int getMultiIndex() {
        return this.multiIndex;
    }

    public RockerAvailableDirection getRockerAvailableDirection() {
        return this.rockerHelper.availableDirection;
    }

    public boolean isRockMode() {
        RockerHelper rockerHelper2 = this.rockerHelper;
        // Rocker mode needs all three conditions: at least one available direction, the rocker
        // enabled, and the helper in MODE_ROCKER.
        return rockerHelper2.availableDirection != RockerAvailableDirection.NONE && rockerHelper2.enabled && rockerHelper2.mode == RockerHelper.MODE_ROCKER;
    }

    public Monitor(Context context) {
        this(context, null);
    }

    public Monitor(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Scaling and double tap are enabled in the config, and this view is its own gesture
        // listener.
        getConfig().setScalable(true);
        getConfig().setSupportDoubleClick(true);
        this.gestureDetector = new GestureDetector(context, this);
        this.rockerHelper = new RockerHelper(context);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        MonitorClickCallback monitorClickCallback = this.onCameraGestureListener;
        if (monitorClickCallback == null) {
            return false;
        }
        monitorClickCallback.onClick();
        // The tap is never marked as consumed, even after the click callback runs.
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Dragging only steers while the view reports it is at a border and a direction callback
        // is set.
        if (!isBorder || onRenderDirectionCallback == null) {
            return false;
        }

        // Uses the total movement since the gesture's first event, not the per-event distances the
        // method receives.
        mDistanceX = e2.getX() - e1.getX();
        mDistanceY = e2.getY() - e1.getY();

        // Only a drag of more than 150 px on either axis counts, and the larger axis decides. For
        // example, dx = 200 and dy = -50 is horizontal with a positive dx, so onLeft is called and
        // direction becomes 0.
        if (Math.abs(mDistanceX) > SCROLL_DISTANCE || Math.abs(mDistanceY) > SCROLL_DISTANCE) {

            if (Math.abs(mDistanceX) > Math.abs(mDistanceY)) {
                if (mDistanceX > 0) {
                    // 向左滑动
                    if (direction == 0) {
                        // Repeating the current direction is ignored, so each direction fires once
                        // per gesture. Changing to another direction during the drag fires again.
                        return false;
                    }
                    onRenderDirectionCallback.onLeft();
                    direction = 0;
                } else {
                    // 向右滑动
                    if (direction == 1) {
                        return false;
                    }
                    onRenderDirectionCallback.onRight();
                    direction = 1;
                }
            } else {
                if (mDistanceY > 0) {
                    // 向上滑动
                    if (direction == 2) {
                        return false;
                    }
                    onRenderDirectionCallback.onUp();
                    direction = 2;
                } else {
                    // 向下滑动
                    if (direction == 3) {
                        return false;
                    }
                    onRenderDirectionCallback.onDown();
                    direction = 3;
                }
            }
            isPTZMoving = true;
        }

        // These fields are only scratch values for the calculation above.
        mDistanceX = 0;
        mDistanceY = 0;
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
    }

    @Override
    public void onMove(boolean isBorder) {
        this.isBorder = isBorder;
    }

    @Override
    public void onPositioningFrameUpdate(RectF rectF) {
        // Each frame update moves the overlay. Positioning is enabled only while the zoom scale is
        // above 1.2.
        if (mPositioningFrameCallback != null) {
            ((PositioningFrameView) mPositioningFrameCallback).setOverlayRect(rectF);
        }

        if (this.mPositioningFrameCallback != null) {
            L.d("PositioningFrameView", "scale: " + getMScale());
            ((PositioningFrameView) this.mPositioningFrameCallback).setPositioningEnabled(getMScale() > 1.2f);
        }
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    public void setOnMonitorClickListener(MonitorClickCallback monitorClickCallback) {
        this.onCameraGestureListener = monitorClickCallback;
    }

    public void setOnRenderDirectionCallback(Object callback) {
        L.d(TAG, "set onRenderDirectionCallback");
        this.onRenderDirectionCallback = (OnRenderDirectionCallback) callback;
        rockerHelper.rockerCallback = this.onRenderDirectionCallback;
    }

    public void setPositioningFrameCallback(FrameDataListener frameDataListener) {
        this.mPositioningFrameCallback = frameDataListener;
    }

    public void setPTZAvailableDirection(boolean z, boolean z2, boolean z3, boolean z4) {
        RockerHelper rockerHelper2 = this.rockerHelper;
        // Only the first and third flags are used: both give ALL, only the first gives LR, only
        // the third gives TB, and neither gives NONE. The second and fourth flags are ignored.
        RockerAvailableDirection rockerAvailableDirection = z && z3 ? RockerAvailableDirection.ALL : z ? RockerAvailableDirection.LR : z3 ? RockerAvailableDirection.TB : RockerAvailableDirection.NONE;
        rockerHelper2.getClass();
        rockerHelper2.availableDirection = rockerAvailableDirection;
    }

    public void setRockerEnabled(boolean enabled) {
        this.rockerHelper.enabled = enabled;
    }

    @Deprecated
    public void setFullScale() {
        // A wider view fits the width; a square or taller view fits the height.
        if (getWidth() > getHeight()) {
            scaleToFitWidth();
        } else {
            scaleToFitHeight();
        }
    }

    @Deprecated
    public void setShowMode(int showMode) {
        // Modes other than 0 and 1 change nothing.
        if (showMode == 0) {
            scaleToFitWidth();
        } else if (showMode == 1) {
            scaleToFitHeight();
        }
    }

    public void setTrackingRect(int left, int top, int right, int bottom) {
        mRenderer.setTrackingRect(left, top, right, bottom);
    }

    public void setTrackingStatus(boolean status) {
        mRenderer.setTrackingStatus(status);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        super.onTouch(view, event);

        int action = event.getAction() & MotionEvent.ACTION_MASK;
        // The gesture detector is skipped in rocker mode and for multi-touch, so drag steering and
        // taps do not act during rocker control or a pinch.
        if (rockerHelper.mode != RockerHelper.MODE_ROCKER && event.getPointerCount() < 2) {
            gestureDetector.onTouchEvent(event);
        }

        // The rocker only sees touches once a direction callback is set, because that callback is
        // also the rocker's callback.
        if (onRenderDirectionCallback != null) {
            rockerHelper.handleTouch(event);
        }

        // Move and pointer events keep the current direction. ACTION_DOWN falls through to reset
        // it for the new gesture, and unlisted actions return false.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_MOVE:
                return true;
            case MotionEvent.ACTION_UP:
                // If no PTZ move happened, returning here skips the cancel and leaves the border
                // flag as it is.
                if (!isPTZMoving) {
                    return true;
                }

                if (onRenderDirectionCallback == null) {

                    return true;
                }

                // After a PTZ move, lifting the finger sends onCancel and clears the border,
                // moving and direction state, so the next drag starts fresh.
                onRenderDirectionCallback.onCancel();
                isBorder = false;
                isPTZMoving = false;
                break;
            default:
                return false;
        }
        direction = -1;
        return true;
    }
}
