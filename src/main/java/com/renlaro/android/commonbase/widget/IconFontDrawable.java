package com.renlaro.android.commonbase.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.IntRange;

/**
 * A Drawable that reports no intrinsic size, translucent opacity and no state handling. It keeps
 * an alpha value together with a copy of that value shifted into the top byte.
 */
public class IconFontDrawable extends Drawable {

    public static class Builder {

    }


    @IntRange(from = -1, to = 255)
    public int mAlpha;
    public int mAlphaMod;


    @Override
    public final int getIntrinsicWidth() {
        return 0;
    }

    @Override
    public final int getIntrinsicHeight() {
        return 0;
    }

    @Override
    public final void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        Rect availableBounds = getBounds();
        throw null;
    }

    @Override
    public final void draw(Canvas canvas) {
        canvas.save();
        throw null;
    }

    @Override
    public final void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        alpha &= 0xFF; //keep only first 8 bits
        // A call with the alpha already stored does nothing. mAlpha starts at 0, so setAlpha(0) on
        // a new instance changes nothing.
        if (mAlpha != alpha) {
            mAlpha = alpha;
            // Example: alpha 128 gives 128 << 24, which is 0x80000000 and negative as an int.
            // Alpha 0 gives 0.
            final int newAlphaMod = (alpha >= 0) ? (alpha << 24) : 0;
            if (newAlphaMod != mAlphaMod) {
                mAlphaMod = newAlphaMod;
                throw null;
            }
        }
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        throw null;
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final boolean onStateChange(int[] state) {

        return false;
    }

    @Override
    public final boolean isStateful() {
        return false;
    }
}
