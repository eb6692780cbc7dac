package com.calverex.smart.home.sdk.api;

import com.calverex.smart.home.sdk.bean.ConfigProductInfoBean;
import com.calverex.smart.sdk.api.IThingActivatorGetToken;
import com.calverex.smart.sdk.api.IThingDataCallback;

/**
 * The cloud side of pairing: a token for a home, and the product of a device found nearby.
 */
public interface IThingDeviceActivator {
    void getActivatorToken(long homeId, IThingActivatorGetToken callback);

    /**
     * The product comes back through the callback as a ConfigProductInfoBean, or as an error.
     */
    void getActivatorDeviceInfo(String productId, String uuid, String mac, IThingDataCallback<ConfigProductInfoBean> callback);
}
