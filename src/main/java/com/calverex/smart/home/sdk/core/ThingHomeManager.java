/*
 * Two cloud calls on one Business: queryHomeList parses the answer into a list of HomeBean, and
 * createHome posts a name, coordinates, a place name and room names and parses the created home.
 * In both, a failure hands the cloud's error code and message to onError.
 */
package com.calverex.smart.home.sdk.core;

import com.alibaba.fastjson.JSON;
import com.calverex.smart.android.base.ApiParams;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.home.sdk.bean.HomeBean;
import com.calverex.smart.home.sdk.callback.IThingGetHomeListCallback;
import com.calverex.smart.home.sdk.callback.IThingHomeResultCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's homes: list and create.
 */
public class ThingHomeManager {
    private final Business business = new Business();

    public void queryHomeList(IThingGetHomeListCallback callback) {
        // Both home calls use API version 2.1.
        ApiParams params = new ApiParams(ThingApis.HOME_LIST, "2.1");
        business.asyncArrayList(params, HomeBean.class, new Business.ResultListener<ArrayList<HomeBean>>() {
            @Override
            public void onFailure(BusinessResponse response, ArrayList<HomeBean> result, String apiName) {
                callback.onError(response.getErrorCode(), response.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse response, ArrayList<HomeBean> result, String apiName) {
                // The list goes to the caller as parsed; nothing is cached here.
                callback.onSuccess(result);
            }
        });
    }

    public void createHome(String name, double lon, double lat, String geoName, List<String> rooms, IThingHomeResultCallback callback) {
        ApiParams params = new ApiParams(ThingApis.HOME_ADD, "2.1");
        params.putPostData("name", name);
        // Longitude and latitude are posted as doubles under lon and lat.
        params.putPostData("lon", lon);
        params.putPostData("lat", lat);
        params.putPostData("geoName", geoName);
        // Room names are posted as one JSON array string.
        params.putPostData("rooms", JSON.toJSONString(rooms));
        business.asyncRequest(params, HomeBean.class, new Business.ResultListener<HomeBean>() {
            @Override
            public void onFailure(BusinessResponse response, HomeBean result, String apiName) {
                callback.onError(response.getErrorCode(), response.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse response, HomeBean result, String apiName) {
                callback.onSuccess(result);
            }
        });
    }
}
