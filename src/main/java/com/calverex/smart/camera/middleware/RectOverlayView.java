/*
 * Draws a 4-pixel white anti-aliased stroke around rect.
 */
package com.calverex.smart.camera.middleware;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Draws the outline of rect (in its own pixels) over the view beneath it.
 */
public class RectOverlayView extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF rect = new RectF();

    public RectOverlayView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(4f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Changing the public rect does not redraw by itself; the view must be invalidated before
        // onDraw shows the new bounds.
        canvas.drawRect(rect, paint);
    }
}
