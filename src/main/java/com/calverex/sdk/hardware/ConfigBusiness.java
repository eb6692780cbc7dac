package com.calverex.sdk.hardware;

import com.calverex.smart.android.base.ApiParams;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.home.sdk.bean.ConfigProductInfoBean;
import com.calverex.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;

/**
 * The cloud calls of pairing: a token for a home, the product of a device about to be paired, and
 * the devices that have joined with a token.
 */
public class ConfigBusiness extends Business {
    public static final String API_TOKEN = "thing.m.device.token.create";
    public static final String API_PRODUCT_INFO = "thing.m.device.pre.config.info";
    public static final String API_DEVICES_BY_TOKEN = "thing.m.device.list.token";
    /** Called by a device (not the app) that joins the cloud with the token it was given. */
    public static final String API_DEVICE_ACTIVE = "thing.device.token.active";

    public void requestToken(long homeId, ResultListener<String> listener) {
        ApiParams params = new ApiParams(API_TOKEN, "1.0");
        // The home id is sent both as the call's gid and in the post data.
        params.setGid(homeId);
        params.putPostData("gid", homeId);
        asyncRequest(params, String.class, listener);
    }

    public void requestProductInfo(String productId, String uuid, String mac, ResultListener<ConfigProductInfoBean> listener) {
        ApiParams params = new ApiParams(API_PRODUCT_INFO, "1.0");
        params.putPostData("productId", productId);
        params.putPostData("uuid", uuid);
        params.putPostData("mac", mac);
        asyncRequest(params, ConfigProductInfoBean.class, listener);
    }

    /**
     * ActivatorTask polls this with the pairing token until its device appears or its time runs
     * out.
     */
    public void requestDevicesByToken(String token, ResultListener<ArrayList<DeviceBean>> listener) {
        ApiParams params = new ApiParams(API_DEVICES_BY_TOKEN, "1.0");
        params.putPostData("token", token);
        // asyncArrayList rather than asyncRequest, since the answer is a list of DeviceBean.
        asyncArrayList(params, DeviceBean.class, listener);
    }
}
