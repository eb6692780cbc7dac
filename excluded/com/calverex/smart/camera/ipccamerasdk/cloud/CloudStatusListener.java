/*
 * Classifies the reply to the cloud storage service query and, for an active service, chains a
 * second request before answering. The servedStatus value running maps to 10010 and expire maps to
 * 10011. In both cases the camera fetches the cloud secret with a ServedStatusListener that
 * carries that code. Any other value, or a null reply, yields 10001, posted as a CloudErrorTask
 * built with 0 without fetching the secret. A failure posts a CloudResultTask built with 8.
 */
package com.calverex.smart.camera.ipccamerasdk.cloud;

import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.android.camera.sdk.bean.CloudStatusBean;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;

public final class CloudStatusListener implements Business.ResultListener<JSONObject> {
    public final ThingCloudCamera camera;
    public final IThingResultCallback callback;
    public final String devId;

    public CloudStatusListener(ThingCloudCamera camera, IThingResultCallback callback, String devId) {
        this.camera = camera;
        this.callback = callback;
        this.devId = devId;
    }

    @Override
    public final void onSuccess(BusinessResponse response, JSONObject result, String error) {
        handleStatus(result);
    }

    @Override
    public final void onFailure(BusinessResponse response, JSONObject result, String error) {
        handleFailure(response);
    }

    public final void handleStatus(final JSONObject result) {
        int success;
        // isSuccess marks the two statuses that need the secret. success holds the status code
        // that is reported later, for example 10011 for expire.
        boolean isSuccess = false;
        if (result == null) {
            success = 10001;
        } else {
            String servedStatus = result.getString("servedStatus");
            if ("running".equals(servedStatus)) {
                success = 10010;
                isSuccess = true;
            } else if ("expire".equals(servedStatus)) {
                success = 10011;
                isSuccess = true;
            } else {
                success = 10001;
            }
        }
        if (isSuccess) {
            // devId is kept in the listener only so that this follow-up secret request can target
            // the same device.
            camera.getCloudSecret(devId, new ServedStatusListener(this, success));
        } else {
            camera.runOnMainThread(new CloudErrorTask(callback, success, 0));
        }
    }

    public final void handleFailure(BusinessResponse response) {
        camera.runOnMainThread(new CloudResultTask(response, callback, 8));
    }

    public static void deliverStatus(IThingResultCallback callback, int servedStatus) {
        callback.onSuccess(new CloudStatusBean(servedStatus));
    }

    public static void reportError(BusinessResponse response, IThingResultCallback callback) {
        if (response != null) {
            if (response.getErrorCode().equals("SERVED_NOT_EXISTED")) {
                // A missing service is reported through onSuccess, not onError. Callers therefore
                // see the same 10001 status as for a reply with an unrecognised servedStatus.
                callback.onSuccess(new CloudStatusBean(10001));
                return;
            }
            int errorCode;
            try {
                // Other server codes must be numeric to pass through. A non-numeric code is
                // reported as -1301, the same code used when there is no response at all.
                errorCode = Integer.parseInt(response.getErrorCode());
            } catch (Exception e) {
                e.printStackTrace();
                errorCode = -1301;
            }
            callback.onError(errorCode + "", "queryCloudStorageServiced onFailure");
        } else {
            callback.onError(-1301 + "", "queryCloudStorageServiced onFailure");
        }
    }
}
