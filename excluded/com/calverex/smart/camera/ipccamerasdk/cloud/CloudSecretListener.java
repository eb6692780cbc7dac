/*
 * Pulls the encryptKey string out of the cloud secret reply and posts it with the callback as a
 * RequestTask built with 5 through the camera's runOnMainThread. A failure is logged and posted as
 * a CloudResultTask built with 0. Apart from direct getCloudSecret calls, this listener also runs
 * when CloudStatusListener finds a running or expired service. In that case the callback is a
 * ServedStatusListener.
 */
package com.calverex.smart.camera.ipccamerasdk.cloud;

import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.camera.utils.chaos.L;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.sdk.home.RequestTask;

public final class CloudSecretListener implements Business.ResultListener<JSONObject> {
    public final ThingCloudCamera camera;
    public final IThingResultCallback callback;

    public CloudSecretListener(ThingCloudCamera camera, IThingResultCallback callback) {
        this.camera = camera;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(BusinessResponse response, JSONObject result, String error) {
        handleSecret(result);
    }

    @Override
    public final void onFailure(BusinessResponse response, JSONObject result, String error) {
        handleFailure(response);
    }

    public final void handleSecret(final JSONObject result) {
        // fastjson returns null for a missing key, so a reply without encryptKey is still
        // delivered as a success carrying null.
        final String secret = result.getString("encryptKey");
        camera.runOnMainThread(new RequestTask(5, callback, secret));
    }

    public final void handleFailure(BusinessResponse response) {
        L.e("ThingCloudCamera", "getCloudSecret failed");
        camera.runOnMainThread(new CloudResultTask(response, callback, 0));
    }

    public static void deliverSecret(IThingResultCallback callback, String secret) {
        callback.onSuccess(secret);
    }

    public static void reportError(BusinessResponse response, IThingResultCallback callback) {
        // With a null response, the error code is -1301.
        int errorCode = -1301;
        if (response != null) {
            try {
                // The server code is turned into an int first, so a non-numeric code also ends up
                // as -1301.
                errorCode = Integer.parseInt(response.getErrorCode());
            } catch (Exception e) {
                e.printStackTrace();
                errorCode = -1301;
            }
        }
        callback.onError(errorCode + "", "getCloudSecret error");
    }
}
