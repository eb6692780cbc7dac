/*
 * One touch gesture is tracked through state shared by handleTouch and move: the down point, the
 * mode that a delayed main-thread task switches, and the last direction sent. That last direction
 * ensures a callback fires only when the direction changes. Direction codes are 0 left, 1 right, 2
 * up and 3 down, with -1 meaning none has been sent yet.
 */
package com.calverex.smart.camera.middleware;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.calverex.smart.camera.camerasdk.thingplayer.callback.OnRenderDirectionCallback;
import com.calverex.smart.camera.ipccamerasdk.monitor.RockerAvailableDirection;

/**
 * The live view's rocker: a long press turns the touch into a joystick; dragging away from the
 * press point then sends one pan direction (on the allowed axes) each time it changes, and lifting
 * the finger sends onCancel and ends the rocker mode.
 */
public class RockerHelper {
    public static final int MODE_NORMAL = 0;
    public static final int MODE_ROCKER = 1;

    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * With NONE, or with enabled false, handleTouch ignores every event, including the up that
     * would reset mode.
     */
    public RockerAvailableDirection availableDirection = RockerAvailableDirection.NONE;
    public boolean enabled;
    public int mode = MODE_NORMAL;
    public OnRenderDirectionCallback rockerCallback;

    private final int touchSlop;
    private float downX;
    private float downY;
    private int direction = -1;

    public RockerHelper(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void handleTouch(MotionEvent event) {
        if (!enabled || availableDirection == RockerAvailableDirection.NONE) {
            return;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                direction = -1;
                // The long-press task runs on the main looper; moving past touchSlop before it
                // fires cancels it, so a quick drag never enters rocker mode.
                handler.postDelayed(() -> mode = MODE_ROCKER, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode != MODE_ROCKER) {
                    if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                        handler.removeCallbacksAndMessages(null);
                    }
                    return;
                }
                move(event.getX() - downX, event.getY() - downY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacksAndMessages(null);
                // onCancel goes out only if some direction was actually sent, so a long press
                // lifted without dragging sends nothing.
                if (mode == MODE_ROCKER && direction != -1 && rockerCallback != null) {
                    rockerCallback.onCancel();
                }
                mode = MODE_NORMAL;
                direction = -1;
                break;
            default:
                break;
        }
    }

    private void move(float dx, float dy) {
        boolean lr = availableDirection == RockerAvailableDirection.ALL || availableDirection == RockerAvailableDirection.LR;
        boolean tb = availableDirection == RockerAvailableDirection.ALL || availableDirection == RockerAvailableDirection.TB;
        int next;
        // With both axes allowed, the larger offset wins and a tie goes to left-right. For
        // example, with dx = -40, dy = 25 and touchSlop 16, the result is left (0). With LR only,
        // dy is ignored entirely.
        if (lr && (!tb || Math.abs(dx) >= Math.abs(dy)) && Math.abs(dx) > touchSlop) {
            next = dx < 0 ? 0 : 1;
        } else if (tb && Math.abs(dy) > touchSlop) {
            next = dy < 0 ? 2 : 3;
        } else {
            return;
        }
        // Repeated moves in the same direction send nothing; with a null callback, direction is
        // not updated either.
        if (next == direction || rockerCallback == null) {
            return;
        }
        direction = next;
        if (next == 0) {
            rockerCallback.onLeft();
        } else if (next == 1) {
            rockerCallback.onRight();
        } else if (next == 2) {
            rockerCallback.onUp();
        } else {
            rockerCallback.onDown();
        }
    }
}
