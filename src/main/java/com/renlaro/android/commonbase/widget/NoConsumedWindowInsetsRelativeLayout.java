/*
 * The RelativeLayout version of the same inset handling. fitsSystemWindowsType comes from the
 * NoConsumedWindowInsetsLayout attributes (default 0) or from the setter, and it chooses which
 * system window insets become top or bottom padding on each dispatch. The insets are then handed
 * unchanged to RelativeLayout's dispatch, so children still see them.
 */
package com.renlaro.android.commonbase.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.RelativeLayout;

import com.renlaro.android.commonbase.R;

public class NoConsumedWindowInsetsRelativeLayout extends RelativeLayout {

    public NoConsumedWindowInsetsRelativeLayout(Context context) {
        this(context, null);
    }

    public NoConsumedWindowInsetsRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public int fitsSystemWindowsType;

    public NoConsumedWindowInsetsRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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
            // Example: type 3 with a top inset of 60 and a bottom inset of 40 sets the top padding
            // to 60 and the bottom to 40. Type 1 sets the top to 60 and keeps the old bottom. Type
            // 0 changes nothing. Each dispatch overwrites the chosen edge, so values do not
            // accumulate.
            int newFitSystemWindowsPaddingTop = (this.fitsSystemWindowsType == 1 || this.fitsSystemWindowsType == 3) ? insets.getSystemWindowInsetTop() : oldFitSystemWindowsPaddingTop;
            int newFitSystemWindowsPaddingBottom = (this.fitsSystemWindowsType == 2 || this.fitsSystemWindowsType == 3) ? insets.getSystemWindowInsetBottom() : oldFitSystemWindowsPaddingBottom;
            setPadding(oldFitSystemWindowsPaddingLeft, newFitSystemWindowsPaddingTop, oldFitSystemWindowsPaddingRight, newFitSystemWindowsPaddingBottom);
        }
        return super.dispatchApplyWindowInsets(insets);
    }

    public int getFitsSystemWindowsType() {
        return fitsSystemWindowsType;
    }

    public void setFitsSystemWindowsType(int fitsSystemWindowsType) {
        // Only the field changes here; the padding follows on the next insets dispatch.
        this.fitsSystemWindowsType = fitsSystemWindowsType;
    }
}
