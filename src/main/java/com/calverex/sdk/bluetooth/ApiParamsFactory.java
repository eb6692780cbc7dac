package com.calverex.sdk.bluetooth;

import com.calverex.smart.android.network.ThingApiParams;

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
}
