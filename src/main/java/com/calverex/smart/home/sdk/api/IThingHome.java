package com.calverex.smart.home.sdk.api;

import com.calverex.smart.home.sdk.bean.DeviceAndGroupInHomeBean;
import com.calverex.smart.home.sdk.callback.IThingHomeResultCallback;
import com.calverex.smart.sdk.api.IResultCallback;

import java.util.List;

/**
 * One home: its detail with devices, the order of its devices, and its status listeners.
 */
public interface IThingHome {
    void getHomeDetail(IThingHomeResultCallback callback);

    /**
     * The list gives the new order of the home's devices and groups.
     */
    void sortDevInHome(String homeId, List<DeviceAndGroupInHomeBean> list, IResultCallback callback);

    void registerHomeStatusListener(IThingHomeStatusListener listener);

    void unRegisterHomeStatusListener(IThingHomeStatusListener listener);

    void onDestroy();
}
