package com.calverex.sdk.bluetooth;

import com.calverex.smart.android.network.ThingApiParams;
import com.calverex.smart.camera.ThingCameraSDKManager;

/**
 * Makes the cloud call parameters of an API with one post data pair.
 */
public final class ApiParamsFactory {
    private ApiParamsFactory() {
    }

    public static ThingApiParams create(String apiName, String apiVersion, String key, Object value) {
        ThingApiParams apiParams = new ThingApiParams(apiName, apiVersion);
        apiParams.putPostData(key, value);
        return apiParams;
    }

    /**
     * Writes the message to the camera SDK's debug log.
     */
    public static void t(String tag, String msg) {
        ThingCameraSDKManager.Builder().getILog().d(tag, msg);
    }
}
