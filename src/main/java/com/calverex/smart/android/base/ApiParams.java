package com.calverex.smart.android.base;

import com.calverex.smart.android.network.ThingApiParams;

/**
 * The cloud call parameters of the base module; all of the call lives in ThingApiParams.
 */
public class ApiParams extends ThingApiParams {
    public ApiParams(String apiName, String apiVersion) {
        // Only the constructor is declared here; every field and call comes from ThingApiParams.
        super(apiName, apiVersion);
    }
}
