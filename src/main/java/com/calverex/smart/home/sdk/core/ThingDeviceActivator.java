/*
 * Sends the cloud requests of pairing through one ConfigBusiness: a token for a home, and product
 * info for a device found by product id, uuid and MAC. Each answer or error goes straight to the
 * caller's callback.
 */
package com.calverex.smart.home.sdk.core;

import com.calverex.sdk.hardware.ConfigBusiness;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.home.sdk.api.IThingDeviceActivator;
import com.calverex.smart.home.sdk.bean.ConfigProductInfoBean;
import com.calverex.smart.sdk.api.IThingActivatorGetToken;
import com.calverex.smart.sdk.api.IThingDataCallback;

/**
 * The cloud side of pairing.
 */
public class ThingDeviceActivator implements IThingDeviceActivator {
    private final ConfigBusiness business = new ConfigBusiness();

    @Override
    public void getActivatorToken(long homeId, IThingActivatorGetToken callback) {
        business.requestToken(homeId, new Business.ResultListener<String>() {
            @Override
            public void onFailure(BusinessResponse response, String result, String apiName) {
                // The cloud's error code and message pass through unchanged.
                callback.onFailure(response.getErrorCode(), response.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse response, String result, String apiName) {
                // The token string is handed over as the cloud returned it.
                callback.onSuccess(result);
            }
        });
    }

    @Override
    public void getActivatorDeviceInfo(String productId, String uuid, String mac, IThingDataCallback<ConfigProductInfoBean> callback) {
        // SdkListeners.data adapts the Business result to the data callback.
        business.requestProductInfo(productId, uuid, mac, SdkListeners.data(callback));
    }
}
