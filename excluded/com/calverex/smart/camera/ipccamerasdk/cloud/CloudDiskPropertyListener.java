/*
 * Passes the raw JSON reply of the cloud disk property query straight through, without parsing it,
 * as a RequestTask built with 7 and run via the camera's runOnMainThread. A failure is logged and
 * posted as a CloudResultTask built from the callback and the response. That is the two-argument
 * form, where the other listeners here pass the response first plus a number. Both static helpers
 * skip the call when the callback is null, because queryCloudDiskProperty on the camera does not
 * check it.
 */
package com.calverex.smart.camera.ipccamerasdk.cloud;

import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.camera.utils.chaos.L;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.sdk.home.RequestTask;

public final class CloudDiskPropertyListener implements Business.ResultListener<JSONObject> {
    public final ThingCloudCamera camera;
    public final IThingResultCallback callback;

    public CloudDiskPropertyListener(ThingCloudCamera camera, IThingResultCallback callback) {
        this.camera = camera;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(BusinessResponse response, JSONObject result, String error) {
        handleProperty(result);
    }

    @Override
    public final void onFailure(BusinessResponse response, JSONObject result, String error) {
        handleFailure(response);
    }

    public final void handleProperty(final JSONObject result) {
        camera.runOnMainThread(new RequestTask(7, callback, result));
    }

    public final void handleFailure(BusinessResponse response) {
        L.e("ThingCloudCamera", "queryCloudDiskProperty failed");
        camera.runOnMainThread(new CloudResultTask(callback, response));
    }

    public static void deliverProperty(IThingResultCallback callback, JSONObject result) {
        // A null callback is tolerated, so for callers that pass none the result is dropped
        // without any error.
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    public static void reportError(IThingResultCallback callback, BusinessResponse response) {
        // Nothing is reported if the callback is null; -1301 is used when there is no response.
        if (callback != null) {
            callback.onError(response != null ? response.getErrorCode() : "-1301", "queryCloudDiskProperty onFailure");
        }
    }
}
