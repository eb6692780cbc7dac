/*
 * Makes a FrameLayout that the user drags inside its parent by rewriting its leftMargin and
 * topMargin, keeping it at least mSafeDisX/mSafeDisY inside the parent's edges. onTouchEvent first
 * feeds each event to a GestureDetector, which turns single taps into mOnClickListener calls, and
 * then turns move deltas into clamped margins. On release or cancel, the view animates sideways to
 * the nearer side edge. onLayout re-clamps the top margin when the parent's size changes. Moves
 * take effect only while the layout params are RelativeLayout.LayoutParams.
 */
package com.calverex.smart.camera.middleware.widget

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.annotation.Keep

import app.mapper.ResultMapper
import com.calverex.smart.camera.utils.chaos.DensityUtil
import com.calverex.smart.camera.utils.chaos.L

@Keep
class PositioningDragView : FrameLayout, GestureDetector.OnGestureListener,
    GestureDetector.OnDoubleTapListener {
    private var mDownX = 0f
    private var mDownY = 0f
    /**
     * Minimum gap in px kept from each parent edge, set to 10 dp via DensityUtil.dip2px in
     * initView.
     */
    var mSafeDisX = 0f
    var mSafeDisY = 0f
    /**
     * Parent size seen at the last onLayout. It stays 0 until the first layout, which lets
     * onLayout tell a first pass from a resize.
     */
    private var parentWidth = 0
    private var parentHeight = 0
    /**
     * This flag is only read. When it is false, events still reach the gesture detector and are
     * consumed, but the view does not move.
     */
    private var isDrag = true
    var mOnClickListener: OnClickListener? = null
    var mHandleMoveEventListener: OnClickListener? = null

    private var gestureDetector: GestureDetector? = null

    constructor(context: Context) : super(context) {
        initView(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        gestureDetector = GestureDetector(context, this)
        mSafeDisX = DensityUtil.dip2px(10f).toFloat()
        mSafeDisY = DensityUtil.dip2px(10f).toFloat()
    }

    /**
     * add drag frame, a full-size child layer that forwards its touch events to [onTouchEvent]
     */
    fun addDragFrame() {
        val centerView = FrameLayout(context)
        val layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
        )
        centerView.layoutParams = layoutParams
        // The child fills this view and routes its touches here, so dragging works even though the
        // child sits on top. mOnClickListener is attached only if it was set before this call.
        centerView.setOnTouchListener { v, event -> onTouchEvent(event) }
        if (mOnClickListener != null) {
            centerView.setOnClickListener(mOnClickListener)
        }
        addView(centerView)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        L.d(TAG, "onTouchEvent: " + event?.action)
        if (event == null) {
            return super.onTouchEvent(event)
        }
        // Runs before the drag logic and regardless of isDrag, so taps still reach
        // onSingleTapConfirmed.
        gestureDetector!!.onTouchEvent(event)
        if (!isDrag) {
            return true
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Raw screen coordinates are used because the view itself moves; view-relative
                // coordinates would shift along with it.
                mDownX = event.rawX
                mDownY = event.rawY
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                // The delta is measured from the previous event, not from the down, so each move
                // adds an increment. The anchor is then reset to this event.
                val dx = event.rawX - mDownX
                val dy = event.rawY - mDownY
                mDownX = event.rawX
                mDownY = event.rawY
                handleMoveEvent(dx, dy)
                return true
            }
            MotionEvent.ACTION_UP -> {
                handleUpEvent()
            }
            MotionEvent.ACTION_CANCEL -> {
                handleUpEvent()
            }
        }
        mDownX = event.rawX
        mDownY = event.rawY
        return true
    }

    /**
     * onTouch moving event
     *
     * @param dx DX
     * @param dy DY
     */
    private fun handleMoveEvent(dx: Float, dy: Float) {
        if (parent == null) {
            return
        }
        val parentWidth = (parent as ViewGroup).width
        val parentHeight = (parent as ViewGroup).height
        val layoutParams = layoutParams
        if (layoutParams is RelativeLayout.LayoutParams) {
            val layoutParamsRelativeLayout = layoutParams
            // Starts from the current x/y and clamps the result to [safe, parent - safe - size].
            // For example, with mSafeDisX 30, parent width 1080 and view width 200, newX -15
            // becomes 30 and newX 900 becomes 850.
            val newX = x + dx
            val newY = y + dy

            // reset x
            val targetX = Math.min(
                parentWidth - mSafeDisX - width,
                Math.max(mSafeDisX, newX)
            )

            // reset y
            val targetY = Math.min(
                parentHeight - mSafeDisY - height,
                Math.max(mSafeDisY, newY)
            )
            val leftMargin = targetX.toInt()
            val topMargin = targetY.toInt()
            L.d(TAG, "handleMoveEvent: leftMargin=$leftMargin  topMargin=$topMargin")
            layoutParamsRelativeLayout.leftMargin = leftMargin
            layoutParamsRelativeLayout.topMargin = topMargin
            this.layoutParams = layoutParamsRelativeLayout
            mHandleMoveEventListener?.onClick(this)
        }
    }

    /**
     * OnTouch action cancel or up
     */
    private fun handleUpEvent() {
        if (parent == null) {
            return
        }

        // get parent view width
        val parentWidth = (parent as ViewGroup).width
        val layoutParams = layoutParams
        if (layoutParams !is RelativeLayout.LayoutParams) {
            return
        }
        // The view's centre is compared with half the parent width to pick a side. With leftMargin
        // 300 and width 200 the centre is 400, which is below 540 for a 1080 parent, so the view
        // snaps to mSafeDisX.
        val curMargin = layoutParams.leftMargin + this.width / 2

        // set target x
        val targetX = if (curMargin < parentWidth / 2) {
            mSafeDisX
        } else {
            parentWidth - mSafeDisX - width
        }
        val startMargin = layoutParams.leftMargin

        // Create animator
        val animator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(200)
        animator.addUpdateListener { valueAnimator ->
            animateLeftMargin(
                layoutParams,
                startMargin,
                targetX,
                this,
                valueAnimator
            )
        }
        animator.start()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        val oldParentWidth = parentWidth
        val oldParentHeight = parentHeight
        parentWidth = (parent as ViewGroup).width
        parentHeight = (parent as ViewGroup).height
        val curParentHeight = parentHeight
        // A zero old size marks the first layout, so nothing is corrected then. After that, any
        // change in width or height, such as 1080x1920 becoming 1920x1080, triggers the re-clamp.
        if (oldParentWidth != 0 && oldParentHeight != 0) {
            if (oldParentWidth != parentWidth || oldParentHeight != curParentHeight) {
                L.d(TAG, "parentWidth:$parentWidth, parentHeight:$parentHeight")
                onParentLayoutChanged()
            }
        }
    }

    private fun onParentLayoutChanged() {
        val layoutParams = layoutParams
        if (layoutParams !is RelativeLayout.LayoutParams) {
            return
        }
        // Only topMargin is re-clamped, to [mSafeDisY, parentHeight - mSafeDisY - height];
        // leftMargin is left unchanged.
        layoutParams.topMargin = Math.min(
            Math.max(layoutParams.topMargin.toFloat(), mSafeDisY),
            parentHeight - mSafeDisY - height
        ).toInt()
        // Posted so the params are set after the current layout pass rather than from inside
        // onLayout.
        post { applyLayoutParams(this, layoutParams) }
    }

    override fun onDown(e: MotionEvent): Boolean {
        return false
    }

    override fun onShowPress(e: MotionEvent) {}
    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return false
    }

    override fun onScroll(
        e1: MotionEvent?,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        return false
    }

    override fun onLongPress(e: MotionEvent) {}
    override fun onFling(
        e1: MotionEvent?,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        return false
    }

    /**
     * The return value does not matter, because onTouchEvent ignores the detector's result.
     */
    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        if (mOnClickListener != null) {
            mOnClickListener!!.onClick(this)
        }
        return false
    }

    override fun onDoubleTap(e: MotionEvent): Boolean {
        return false
    }

    override fun onDoubleTapEvent(e: MotionEvent): Boolean {
        return false
    }

    companion object {
        const val TAG = "PositioningDragView"

        /**
         * 根据动画进度更新左边距
         *
         * @param layoutParams 需要移动的View控件布局参数
         * @param startMargin 开始移动位置距离X值
         * @param endMargin 结束移动位置距离X值
         * @param view 需要移动的View控件
         * @param valueAnimator 动画
         */
        @JvmStatic
            fun animateLeftMargin(layoutParams: RelativeLayout.LayoutParams, startMargin:Int, endMargin:Float, view: PositioningDragView, valueAnimator: ValueAnimator) {
            // Animator progress from 0 to 1. ResultMapper.subtractMultiplyAdd combines it with
            // endMargin and startMargin, and the result is truncated to Int.
            val rate = valueAnimator.animatedValue as Float
            layoutParams.leftMargin =
                ResultMapper.subtractMultiplyAdd(endMargin, startMargin.toFloat(), rate, startMargin.toFloat()).toInt()
            view.layoutParams = layoutParams

        }

        /**
         * 设置布局参数
         *
         * @param view 需要移动的view对象
         * @param layoutParams 需要移动的系统布局参数
         */
        @JvmStatic
        public fun applyLayoutParams(view: PositioningDragView, layoutParams: RelativeLayout.LayoutParams) {
            view.layoutParams = layoutParams
        }
    }
}
