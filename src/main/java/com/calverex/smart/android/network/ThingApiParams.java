package com.calverex.smart.android.network;

import com.calverex.smart.android.base.ApiParams;

/**
 * The cloud call parameters of the network module.
 */
public class ThingApiParams extends ApiParams {
    public ThingApiParams(String apiName, String apiVersion) {
        super(apiName, apiVersion);
    }
}
