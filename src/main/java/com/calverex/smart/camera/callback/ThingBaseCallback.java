package com.calverex.smart.camera.callback;

import androidx.annotation.Keep;

/**
 * Result of one asynchronous call of the camera engine: onResponse with the engine's JSON data and
 * code (negative on failure); onEvent carries the engine's events during the operation.
 */
@Keep
public interface ThingBaseCallback {

    void onResponse(String data, int errCode);

    /**
     * Does nothing by default, so implementors need only onResponse unless they want the events.
     */
    default void onEvent(int eventID, int info, int fragmentId, String errInfo) {
    }
}
