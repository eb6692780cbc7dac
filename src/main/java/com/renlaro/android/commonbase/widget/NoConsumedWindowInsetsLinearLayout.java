/*
 * fitsSystemWindowsType comes from an XML attribute (default 0) or from the setter. It chooses
 * which system window insets overwrite the top and bottom padding on every insets dispatch. The
 * insets object is then passed unchanged to LinearLayout's own dispatch, so children still receive
 * it.
 */
package com.renlaro.android.commonbase.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.LinearLayout;

import com.renlaro.android.commonbase.R;

/**
 * 不消耗WindowInsets，按fitsSystemWindowsType将系统窗口的上边距(1)、下边距(2)或两者(3)设为内边距。
 */
public class NoConsumedWindowInsetsLinearLayout extends LinearLayout {

    public NoConsumedWindowInsetsLinearLayout(Context context) {
        this(context, null);
    }

    public NoConsumedWindowInsetsLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public int fitsSystemWindowsType;

    public NoConsumedWindowInsetsLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NoConsumedWindowInsetsLayout);
        this.fitsSystemWindowsType = typedArray.getInt(R.styleable.NoConsumedWindowInsetsLayout_fitsSystemWindows, 0);
        typedArray.recycle();
    }

    @Override
    public final WindowInsets dispatchApplyWindowInsets(WindowInsets insets) {
        if (insets != null) {
            int oldFitSystemWindowsPaddingTop = getPaddingTop();
            int oldFitSystemWindowsPaddingBottom = getPaddingBottom();
            int oldFitSystemWindowsPaddingLeft = getPaddingLeft();
            int oldFitSystemWindowsPaddingRight = getPaddingRight();
            // Type 1 or 3 takes the top inset, and type 2 or 3 takes the bottom inset. Type 0 or
            // any other value keeps the current padding. The inset replaces the padding instead of
            // adding to it, so repeated dispatches do not stack, but any padding from the layout
            // file on that edge is lost.
            int newFitSystemWindowsPaddingTop = (this.fitsSystemWindowsType == 1 || this.fitsSystemWindowsType == 3) ? insets.getSystemWindowInsetTop() : oldFitSystemWindowsPaddingTop;
            int newFitSystemWindowsPaddingBottom = (this.fitsSystemWindowsType == 2 || this.fitsSystemWindowsType == 3) ? insets.getSystemWindowInsetBottom() : oldFitSystemWindowsPaddingBottom;
            // Left and right padding are written back with their current values.
            setPadding(oldFitSystemWindowsPaddingLeft, newFitSystemWindowsPaddingTop, oldFitSystemWindowsPaddingRight, newFitSystemWindowsPaddingBottom);
        }
        return super.dispatchApplyWindowInsets(insets);
    }

    public int getFitsSystemWindowsType() {
        return fitsSystemWindowsType;
    }

    public void setFitsSystemWindowsType(int fitsSystemWindowsType) {
        // Changing the type only stores it; the padding changes on the next insets dispatch.
        this.fitsSystemWindowsType = fitsSystemWindowsType;
    }
}
