/*
 * A floating video window: a YUV texture view fills it, and a rectangle overlay sits on top. It
 * starts fully transparent. Frames from the listener are drawn into the texture view. Turning
 * positioning on fades the window in at the parent's bottom-right safe corner and allows dragging.
 * Drags move it by RelativeLayout margins inside safe bounds, and release slides it to the nearer
 * side. The parent must be a ViewGroup and the layout params RelativeLayout.LayoutParams, or the
 * casts throw.
 */
package com.calverex.smart.camera.middleware

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.RectF
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.calverex.smart.camera.camerasdk.bean.ThingAudioFrameInfo
import com.calverex.smart.camera.camerasdk.bean.ThingVideoFrameInfo
import com.calverex.smart.camera.utils.chaos.DensityUtil
import com.calverex.smart.camera.utils.chaos.L
import com.calverex.smart.ipc.yuv.monitor.YUVMonitorTextureView
import java.nio.ByteBuffer

/**
 * Camera monitoring panel positioning window
 */
class PositioningFrameView(context: Context) : FrameLayout(context), FrameDataListener {

    private val playerView: YUVMonitorTextureView?
    private val overlayView: RectOverlayView?
    val mSafeDisX = DensityUtil.dip2px(10f).toFloat()
    /**
     * Together with mSafeDisX (10dp from the sides), this 40dp margin from the top and bottom
     * bounds every drag, snap, clamp and enable position.
     */
    val mSafeDisY = DensityUtil.dip2px(40f).toFloat()
    /**
     * Changed only by setPositioningEnabled. While false, touches are not consumed and
     * clampTopMargin does nothing.
     */
    private var dragEnabled = false
    private var dragStartX = 0f
    private var dragStartY = 0f
    /**
     * Parent size recorded by onLayout. It stays zero until the first layout, so that first pass
     * is never treated as a resize.
     */
    private var parentWidth = 0
    private var parentHeight = 0

    init {
        playerView = YUVMonitorTextureView(this.context)
        playerView.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        addView(playerView)

        overlayView = RectOverlayView(this.context)
        overlayView.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        addView(overlayView)

        // Stays invisible until setPositioningEnabled(true) fades it in.
        alpha = 0f
    }

    /**
     * Compares centres using integer halves. For example, with parent 1080, width 300 and
     * leftMargin 200, 150+200=350 < 540, so the view slides to the left safe margin; otherwise it
     * goes flush to the right safe margin. Only leftMargin is animated, over 200 ms.
     */
    fun snapToEdge() {
        val parent = parent as ViewGroup
        val parentWidth = parent.width
        val lp = layoutParams as RelativeLayout.LayoutParams
        val targetX = if (width / 2 + lp.leftMargin < parentWidth / 2) {
            mSafeDisX
        } else {
            (parentWidth - mSafeDisX - width)
        }
        val startX = lp.leftMargin

        ValueAnimator.ofFloat(0f, 1f)
            .setDuration(200)
            .apply {
                addUpdateListener {
                    val progress = it.animatedValue as Float
                    // Linear interpolation from the starting margin to the target. Reassigning
                    // layoutParams asks for a new layout on every frame.
                    lp.leftMargin = ((targetX - startX) * progress + startX).toInt()
                    this@PositioningFrameView.layoutParams = lp
                }
            }
            .start()
    }


    override fun receiveFrameYUVData(
        sessionId: Int,
        yBuffer: ByteBuffer?,
        uBuffer: ByteBuffer?,
        vBuffer: ByteBuffer?,
        frameInfo: ThingVideoFrameInfo?,
        extra: Any?
    ) {
        // A frame with no info is dropped, because width and height come from it. Each buffer is
        // rewound to position 0 so the texture view reads it from the start.
        if (null != frameInfo) {
            yBuffer?.position(0)
            uBuffer?.position(0)
            vBuffer?.position(0)
            playerView?.updateFrameYUVData(yBuffer, uBuffer, vBuffer, frameInfo.width, frameInfo.height)
        }
    }

    override fun receivePCMData(
        sessionId: Int,
        pcmBuffer: ByteBuffer?,
        audioInfo: ThingAudioFrameInfo?,
        extra: Any?
    ) {
    }

    override fun onSessionStatusChanged(obj: Any?, sessionId: Int, status: Int) {
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Rendering follows window attachment: resumed on attach, paused on detach.
        playerView?.onResume()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        playerView?.onPause()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val lastWidth = parentWidth
        val lastHeight = parentHeight
        parentWidth = (parent as ViewGroup).width
        parentHeight = (parent as ViewGroup).height
        // Re-clamps only when an earlier size exists and the parent's width or height really
        // changed.
        if (lastWidth != 0 && lastHeight != 0 && (lastWidth != parentWidth || lastHeight != parentHeight)) {
            L.d("PositioningFrameView", "parentWidth:" + parentWidth + ", parentHeight:" + parentHeight)
            clampTopMargin()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // When dragging is off, returning false leaves the touch unconsumed.
        if (!dragEnabled) {
            return false
        }
        L.d("PositioningFrameView", "onTouchEvent: " + event?.action)
        if (event == null) {
            return super.onTouchEvent(event)
        }
        when (event.action) {
            // Down does no moving; the shared code below records its raw point as the drag start.
            MotionEvent.ACTION_DOWN -> Unit
            MotionEvent.ACTION_MOVE -> {
                // Raw screen deltas since the previous event, because dragStartX/Y are updated
                // after every handled event.
                val dx = event.rawX - dragStartX
                val dy = event.rawY - dragStartY
                val parent = parent as ViewGroup
                val parentWidth = parent.width
                val parentHeight = parent.height
                val lp = (layoutParams as RelativeLayout.LayoutParams)
                // 计算新的位置
                val newX = x + dx
                val newY = y + dy

                // 限制在父容器内部，保留安全边距
                val constrainedX =
                    newX.coerceAtLeast(mSafeDisX).coerceAtMost(parentWidth - mSafeDisX - width)
                val constrainedY =
                    newY.coerceAtLeast(mSafeDisY)
                        .coerceAtMost(parentHeight - mSafeDisY - height)

                lp.leftMargin = constrainedX.toInt()
                lp.topMargin = constrainedY.toInt()
                layoutParams = lp
            }

            // Release and cancel both snap to a side. The top margin stays where the drag left it.
            MotionEvent.ACTION_UP -> snapToEdge()
            MotionEvent.ACTION_CANCEL -> snapToEdge()
        }
        dragStartX = event.rawX
        dragStartY = event.rawY
        return true
    }

    /**
     * Keeps topMargin within mSafeDisY..parentHeight-mSafeDisY-height, using the parent height
     * stored by onLayout; the bottom bound wins when the parent is too short. The new params are
     * posted rather than set during the current layout pass.
     */
    fun clampTopMargin() {
        if (!dragEnabled) {
            return
        }
        val lp = (layoutParams as RelativeLayout.LayoutParams)
        val marginTop = Math.max(mSafeDisY, lp.topMargin.toFloat())
        val constrainedTop = Math.min(parentHeight - mSafeDisY - height, marginTop)
        lp.topMargin = constrainedTop.toInt()
        post { layoutParams = lp }
    }

    /**
     * 可视化矩形坐标
     */
    fun setOverlayRect(rectF: RectF) {
        // For example, with width 400, left 0.9 and right 1.0, the rect spans 360..400 (width 40).
        // With stroke 4 (half 2) and overlay width 400, left becomes min(max(360,2),358)=358. The
        // rect is shifted inside the overlay but keeps its size.
        post {
            val overlay = overlayView
            if (overlay != null) {
                // 矩形为相对比例，换算为像素后限制在叠加层内并留出半个描边宽度
                val left = (rectF.left * width).toInt()
                val top = (rectF.top * height).toInt()
                val right = (rectF.right * width).toInt()
                val bottom = (rectF.bottom * height).toInt()
                val rectWidth = right - left
                val rectHeight = bottom - top
                val halfStroke = overlay.paint.strokeWidth.toInt() / 2f
                val clampedLeft = Math.min(Math.max(left.toFloat(), halfStroke), overlay.width - rectWidth - halfStroke)
                val clampedTop = Math.min(Math.max(top.toFloat(), halfStroke), overlay.height - rectHeight - halfStroke)
                overlay.rect.set(clampedLeft, clampedTop, rectWidth + clampedLeft, rectHeight + clampedTop)
                overlay.invalidate()
            }
        }
    }

    // 设置可拖动状态
    fun setPositioningEnabled(enabled: Boolean) {
        // Calls that repeat the current state are ignored, so the alpha animation and
        // repositioning run only on a real change.
        post {
            if (dragEnabled != enabled) {
                dragEnabled = enabled
                val targetAlpha = if (enabled) 1f else 0f
                if (enabled) {
                    // 启用时移到父容器右下角的安全位置
                    val targetX = parentWidth - mSafeDisX - width
                    val targetY = parentHeight - mSafeDisY - height
                    val lp = (layoutParams as RelativeLayout.LayoutParams)
                    lp.leftMargin = targetX.toInt()
                    lp.topMargin = targetY.toInt()
                    layoutParams = lp
                }
                // Disabling only fades alpha to 0 over 100 ms and leaves the margins unchanged.
                clearAnimation()
                animate().alpha(targetAlpha).setDuration(100).start()
            }
        }
    }
}
