package com.calverex.smart.camera.middleware;

import com.calverex.smart.camera.utils.chaos.L;

/**
 * Appends a value to the caller's built message and writes it to the debug log.
 */
public final class CameraDebugLog {
    private CameraDebugLog() {
    }

    /**
     * The caller's builder is appended to in place, so reusing it without clearing repeats the
     * earlier text.
     */
    public static void log(StringBuilder builder, int value, String tag) {
        builder.append(value);
        L.d(tag, builder.toString());
    }
}
