package com.calverex.sdk.bluetooth;

import com.calverex.smart.android.base.ApiParams;
import com.calverex.smart.android.network.ThingApiParams;
import com.calverex.smart.camera.ThingCameraSDKManager;

/**
 * Makes the cloud call parameters of an API with one post data pair, and adds pairs to them.
 */
public final class ApiParamsFactory {
    private ApiParamsFactory() {
    }

    public static ApiParams create(String apiName, String apiVersion, String key, Object value) {
        ApiParams apiParams = new ApiParams(apiName, apiVersion);
        // This puts one pair only. Add more with putPostDataPair or putPostData on the result.
        apiParams.putPostData(key, value);
        return apiParams;
    }

    /**
     * Puts the string under its key, then the int under the key that follows it.
     */
    public static void putPostDataPair(ThingApiParams apiParams, String key, String value, int intValue, String intKey) {
        // Values and keys are interleaved in the parameters: value goes under key, then intValue
        // under intKey.
        apiParams.putPostData(key, value);
        apiParams.putPostData(intKey, intValue);
    }

    /**
     * Writes the message to the camera SDK's debug log.
     */
    public static void t(String tag, String msg) {
        // Builder() is called for every message, which is logged at debug level.
        ThingCameraSDKManager.Builder().getILog().d(tag, msg);
    }
}
