/*
 * Callback contract that adds a completion notice carrying an id and a code, and gives a default
 * event handler that logs fragment-change events and ignores every other event.
 */
package com.calverex.smart.camera.callback;

import androidx.annotation.Keep;

import com.calverex.smart.avlogger.toolkit.ToolKit;
import com.calverex.smart.camera.api.ThingCameraConstants;

@Keep
public interface ThingFinishableCallback extends ThingBaseCallback {

    void onFinished(String callbackId, int code);

    @Override
    default void onEvent(int eventID, int info, int fragmentId, String errInfo) {
        if (eventID == ThingCameraConstants.EventType.EVENT_FRAGMENTCHANGED.value()) {
            ToolKit.L().i("ThingCameraSDK", info + " fragmentId =" + fragmentId + " videoType=" + " and errInfo no use.");
        }
    }


}
