/*
 * Handles the Boolean reply to the request that turns AI detection on or off for a device. A
 * success goes, with the callback, into a CloudBooleanResultTask built with 1 and runs through the
 * camera's runOnMainThread. A failure is logged with the server's code and posted as a
 * CloudResultTask built with 5. The static helpers perform the final onSuccess or onError call.
 */
package com.calverex.smart.camera.ipccamerasdk.cloud;

import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.camera.utils.chaos.L;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;

public final class AIDetectSwitchListener implements Business.ResultListener<Boolean> {
    public final ThingCloudCamera camera;
    public final IThingResultCallback callback;

    public AIDetectSwitchListener(ThingCloudCamera camera, IThingResultCallback callback) {
        this.camera = camera;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(BusinessResponse response, Boolean result, String error) {
        handleSuccess(result);
    }

    @Override
    public final void onFailure(BusinessResponse response, Boolean result, String error) {
        handleFailure(response);
    }

    public final void handleSuccess(final Boolean result) {
        camera.runOnMainThread(new CloudBooleanResultTask(callback, result, 1));
    }

    public final void handleFailure(BusinessResponse response) {
        // With a null response, -1301 is logged, matching the code that reportError passes to
        // onError.
        L.e("ThingCloudCamera", "updateAIDetectSwitch error:" + (response != null ? response.getErrorCode() : "-1301"));
        camera.runOnMainThread(new CloudResultTask(response, callback, 5));
    }

    public static void deliverResult(IThingResultCallback callback, Boolean result) {
        callback.onSuccess(result);
    }

    public static void reportError(BusinessResponse response, IThingResultCallback callback) {
        String errorCode = response != null ? response.getErrorCode() : "-1301";
        callback.onError(errorCode, "updateAIDetectSwitch error");
    }
}
