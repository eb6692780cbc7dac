/*
 * Wraps the two home device-hide API calls. One saves a hide or unhide choice for a list of
 * devices and groups in a home, and the other fetches the hidden ones. Both build version 1.0
 * params keyed by homeId and report asynchronously to the listener.
 */
package com.calverex.sdk.home;

import com.calverex.sdk.bluetooth.ApiParamsFactory;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.ThingApiParams;
import com.calverex.smart.home.sdk.bean.DeviceAndGroupInHomeBean;

import java.util.ArrayList;
import java.util.List;

public class DeviceHideBusiness extends Business {
    public static final String LIST_API = "m.life.app.home.device.hide.list";
    public static final String SAVE_API = "m.life.app.home.device.hide.save";

    public void saveHiddenDevices(String gid, List<DeviceAndGroupInHomeBean> hideData, Boolean hide,
        final ResultListener<Boolean> listener) {
        // The list and the flag go in as post data, and the reply is read as a boolean.
        ThingApiParams apiParams = ApiParamsFactory.create(SAVE_API, "1.0", "homeId", gid);
        apiParams.putPostData("hideData", hideData);
        apiParams.putPostData("hide", hide);
        asyncRequestBoolean(apiParams, listener);
    }

    public void getHiddenDevices(String gid, final ResultListener<ArrayList<DeviceAndGroupInHomeBean>> listener) {
        ThingApiParams apiParams = ApiParamsFactory.create(LIST_API, "1.0", "homeId", gid);
        // The reply is parsed as a list of DeviceAndGroupInHomeBean.
        asyncArrayList(apiParams, DeviceAndGroupInHomeBean.class, listener);
    }

}
