/*
 * Gesture callback that reports every single tap-up as handled and leaves every other
 * SimpleOnGestureListener callback at its default.
 */
package com.renlaro.android.commonbase.widget.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;

// --------------------------------------------------------------------
// Simple OnGestureListener
// --------------------------------------------------------------------

class TapUpListener extends GestureDetector.SimpleOnGestureListener {
    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

}
