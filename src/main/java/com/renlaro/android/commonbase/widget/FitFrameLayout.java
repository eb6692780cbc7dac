/*
 * Measures itself as a normal FrameLayout, then re-measures each child at an EXACTLY size. That
 * size scales the child uniformly so it fits inside the frame and keeps the child's aspect ratio.
 */
package com.renlaro.android.commonbase.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 按比例拉伸子视图
 */
public class FitFrameLayout extends FrameLayout {
    public FitFrameLayout(@NonNull Context context) {
        super(context);
    }

    public FitFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FitFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // 先调用super.onMeasure()保证宽度测量结果可用
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        float frameWidth = getMeasuredWidth();
        float frameHeight = getMeasuredHeight();
        int length = getChildCount();
        for (int i = 0; i < length; i++) {
            View childView = getChildAt(i);
            float childViewWidth = childView.getMeasuredWidth();
            float childViewHeight = childView.getMeasuredHeight();

            float ratio;
            // The comparison picks the limiting side. Frame 300x200 with child 400x100 gives 1.5 <
            // 4, ratio 0.75 and a child of 300x75. Frame 300x200 with child 100x100 gives ratio
            // 200/100 = 2 and a child of 200x200.
            if (frameWidth / frameHeight < childViewWidth / childViewHeight) {
                ratio = frameWidth / childViewWidth;
            } else {
                ratio = frameHeight / childViewHeight;
            }

            int newChildWidthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (childViewWidth * ratio), MeasureSpec.EXACTLY);
            int newChildHeightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (childViewHeight * ratio), MeasureSpec.EXACTLY);
            // The frame keeps the measured size that super gave it; only the children's sizes
            // change.
            childView.measure(newChildWidthMeasureSpec, newChildHeightMeasureSpec);
        }
    }
}
