/*
 * Draws a ring progress indicator. The constructor reads colours, ring width, max and progress
 * from XML attributes, and onDraw paints a full background circle and then a foreground arc
 * covering progress/max of a full turn. onMeasure keeps the view square. Each setter stores its
 * value and calls invalidate, so the next onDraw uses it.
 */
package com.renlaro.android.commonbase.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.renlaro.android.commonbase.R;

public class CircleProgressBar extends View {
    public int ringBackgroundColor;
    public int ringForegroundColor;
    public float ringWidth;
    public int max;
    public int progress;

    public final Paint paint;
    public final RectF ringBounds;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Missing attributes fall back to transparent colours (0), a zero ring width, max 100 and
        // progress 0.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
        this.ringBackgroundColor = typedArray.getColor(R.styleable.CircleProgressBar_ringBackgroundColor, 0);
        this.ringForegroundColor = typedArray.getColor(R.styleable.CircleProgressBar_ringForegroundColor, 0);
        this.ringWidth = typedArray.getDimension(R.styleable.CircleProgressBar_ringWidth, 0);
        this.max = typedArray.getInt(R.styleable.CircleProgressBar_android_max, 100);
        this.progress = typedArray.getInt(R.styleable.CircleProgressBar_android_progress, 0);
        typedArray.recycle();
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setStyle(Paint.Style.STROKE);
        this.ringBounds = new RectF();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int measuredWidth = getWidth();
        int measuredHeight = getHeight();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        int usableWidth = measuredWidth - paddingLeft - paddingRight;
        int usableHeight = measuredHeight - paddingTop - paddingBottom;
        // Example: a 200 px wide view with 10 px padding on every side gives 180 usable px, r 90
        // and centre (100, 100). The circle is anchored at the top-left of the padded area, so
        // unequal usable sides leave it off-centre.
        int r = Math.min(usableWidth, usableHeight) / 2;
        int cx = paddingLeft + r;
        int cy = paddingTop + r;

        // 绘制背景圆环
        paint.setStrokeWidth(this.ringWidth);
        paint.setColor(this.ringBackgroundColor);
        canvas.drawCircle(cx, cy, r, paint);

        // 绘制进度圆环
        paint.setColor(this.ringForegroundColor);
        ringBounds.set(cx - r, cy - r, cx + r, cy + r);
        // The sweep starts at angle 0, the 3 o'clock position, and runs clockwise, so progress 25
        // of max 100 gives 90 degrees. max must be non-zero for the sweep to be finite.
        float sweepAngle = ((this.progress * 1.0f) / ((float) this.max)) * 360f;
        canvas.drawArc(ringBounds, 0f, sweepAngle, false, paint);
    }

    // 高度按宽度测量，使控件为正方形
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    public void setBackgroundColor(int ringBackgroundColor) {
        this.ringBackgroundColor = ringBackgroundColor;
        invalidate();
    }

    public void setForegroundColor(int ringForegroundColor) {
        this.ringForegroundColor = ringForegroundColor;
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setRingWidth(float ringWidth) {
        this.ringWidth = ringWidth;
        invalidate();
    }
}
