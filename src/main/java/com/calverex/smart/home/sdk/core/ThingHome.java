/*
 * getHomeDetail runs four cloud requests one after another: the home, its devices, the shared
 * devices, then the products. Each request starts only from the previous one's onSuccess. Every
 * step is a Step, so any failure calls onError and no later request runs. The last step joins
 * products to devices by product id, sets the share flags, writes each device into
 * ThingHomeDataManager and gives the filled HomeBean to the callback. Status listeners are kept in
 * registered and mirrored into DeviceMessageChannel under homeId, so onDestroy can remove them
 * all.
 */
package com.calverex.smart.home.sdk.core;

import com.alibaba.fastjson.JSON;
import com.calverex.smart.android.base.ApiParams;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.home.sdk.api.IThingHome;
import com.calverex.smart.home.sdk.api.IThingHomeStatusListener;
import com.calverex.smart.home.sdk.bean.DeviceAndGroupInHomeBean;
import com.calverex.smart.home.sdk.bean.HomeBean;
import com.calverex.smart.home.sdk.callback.IThingHomeResultCallback;
import com.calverex.smart.sdk.api.IResultCallback;
import com.calverex.smart.sdk.bean.DeviceBean;
import com.calverex.smart.sdk.bean.ProductBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One home. The detail is the home itself, its devices, the devices shared with the user and the
 * products of both; the devices go into the SDK's device cache.
 */
public class ThingHome implements IThingHome {
    private final long homeId;
    private final Business business = new Business();
    private final ThingHomeDataManager data;
    /**
     * Copy-on-write, so onDestroy can iterate while unRegisterHomeStatusListener removes from the
     * same list.
     */
    private final List<IThingHomeStatusListener> registered = new CopyOnWriteArrayList<>();

    public ThingHome(long homeId, ThingHomeDataManager data) {
        this.homeId = homeId;
        this.data = data;
    }

    @Override
    public void getHomeDetail(IThingHomeResultCallback callback) {
        // The home request uses API version 2.0; the later steps use 1.0.
        ApiParams params = gidParams(ThingApis.HOME_GET, "2.0");
        business.asyncRequest(params, HomeBean.class, new Step<HomeBean>(callback) {
            @Override
            public void onSuccess(BusinessResponse response, HomeBean home, String apiName) {
                loadDevices(home, callback);
            }
        });
    }

    private void loadDevices(HomeBean home, IThingHomeResultCallback callback) {
        business.asyncArrayList(gidParams(ThingApis.HOME_DEVICE_LIST, "1.0"), DeviceBean.class, new Step<ArrayList<DeviceBean>>(callback) {
            @Override
            public void onSuccess(BusinessResponse response, ArrayList<DeviceBean> devices, String apiName) {
                // Built without gidParams, so no home id is sent with the shared device request.
                business.asyncArrayList(new ApiParams(ThingApis.SHARED_DEVICE_LIST, "1.0"), DeviceBean.class, new Step<ArrayList<DeviceBean>>(callback) {
                    @Override
                    public void onSuccess(BusinessResponse response, ArrayList<DeviceBean> shared, String apiName) {
                        loadProducts(home, devices, shared, callback);
                    }
                });
            }
        });
    }

    private void loadProducts(HomeBean home, List<DeviceBean> devices, List<DeviceBean> shared, IThingHomeResultCallback callback) {
        business.asyncArrayList(gidParams(ThingApis.PRODUCT_LIST, "1.0"), ProductBean.class, new Step<ArrayList<ProductBean>>(callback) {
            @Override
            public void onSuccess(BusinessResponse response, ArrayList<ProductBean> products, String apiName) {
                // Maps product id to product; with a duplicate id, the product listed later wins.
                Map<String, ProductBean> byId = new HashMap<>();
                for (ProductBean product : products) {
                    byId.put(product.getId(), product);
                }
                for (DeviceBean device : devices) {
                    device.setIsShare(false);
                    // A device whose product id is not in the list gets a null product bean.
                    device.setProductBean(byId.get(device.getProductId()));
                    // putDevice skips beans with a null devId. A device in both lists is written
                    // again in the shared loop below, so the cache ends up holding the shared
                    // bean.
                    data.putDevice(device);
                }
                for (DeviceBean device : shared) {
                    device.setIsShare(true);
                    device.setProductBean(byId.get(device.getProductId()));
                    data.putDevice(device);
                }
                // The lists are set on the home only after every device is cached, just before the
                // callback.
                home.setDeviceList(devices);
                home.setSharedDeviceList(shared);
                callback.onSuccess(home);
            }
        });
    }

    @Override
    public void sortDevInHome(String homeId, List<DeviceAndGroupInHomeBean> list, IResultCallback callback) {
        ApiParams params = new ApiParams(ThingApis.HOME_DEVICE_SORT, "2.0");
        // Uses the homeId argument rather than this instance's field, both as the gid and as the
        // posted gid.
        params.setGid(homeId);
        params.putPostData("gid", homeId);
        // The list goes out as a JSON string.
        params.putPostData("bizs", JSON.toJSONString(list));
        business.asyncRequestBoolean(params, SdkListeners.result(callback));
    }

    @Override
    public void registerHomeStatusListener(IThingHomeStatusListener listener) {
        registered.add(listener);
        DeviceMessageChannel.getInstance().addHomeListener(homeId, listener);
    }

    @Override
    public void unRegisterHomeStatusListener(IThingHomeStatusListener listener) {
        registered.remove(listener);
        DeviceMessageChannel.getInstance().removeHomeListener(homeId, listener);
    }

    @Override
    public void onDestroy() {
        // The loop runs over a snapshot, so unregistering inside it skips no listener.
        for (IThingHomeStatusListener listener : registered) {
            unRegisterHomeStatusListener(listener);
        }
        business.onDestroy();
    }

    private ApiParams gidParams(String apiName, String version) {
        ApiParams params = new ApiParams(apiName, version);
        // The home id is sent both as the request's gid and as a posted gid field.
        params.setGid(homeId);
        params.putPostData("gid", homeId);
        return params;
    }

    /**
     * A step of the detail chain: a failure ends the chain with the callback's onError.
     */
    private abstract static class Step<T> implements Business.ResultListener<T> {
        /**
         * Each concrete step supplies its own onSuccess, which starts the next request or ends the
         * chain.
         */
        private final IThingHomeResultCallback callback;

        Step(IThingHomeResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onFailure(BusinessResponse response, T result, String apiName) {
            callback.onError(response.getErrorCode(), response.getErrorMsg());
        }
    }
}
