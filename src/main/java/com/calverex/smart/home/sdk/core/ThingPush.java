/*
 * Two push-setting calls on one Business; each posts its values to a version 1.0 API, and
 * SdkListeners.result reports the outcome.
 */
package com.calverex.smart.home.sdk.core;

import com.calverex.smart.android.base.ApiParams;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.sdk.api.IResultCallback;

/**
 * The user's push settings in the cloud: whether pushes are on and the phone's push token.
 */
public class ThingPush {
    private final Business business = new Business();

    public void setPushStatus(boolean open, IResultCallback callback) {
        ApiParams params = new ApiParams(ThingApis.PUSH_STATUS, "1.0");
        // The on/off choice is posted as a boolean under open.
        params.putPostData("open", open);
        business.asyncRequestBoolean(params, SdkListeners.result(callback));
    }

    public void registerDevice(String token, String pushProvider, IResultCallback callback) {
        ApiParams params = new ApiParams(ThingApis.PUSH_REGISTER, "1.0");
        // The token is posted as deviceToken and the provider string as provider, both unchanged.
        params.putPostData("deviceToken", token);
        params.putPostData("provider", pushProvider);
        business.asyncRequestBoolean(params, SdkListeners.result(callback));
    }
}
