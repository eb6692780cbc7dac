/*
 * Receives the result of an event time-range query. When the response reports items, it replaces
 * the shared static timeRangeList on CloudCacheManager and passes the new list to the listener's
 * getMotionDetectionByTimeSlice. Any error becomes code 10110, and the server's own code and
 * message are dropped.
 */
package com.calverex.smart.camera.middleware;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.camera.middleware.cloud.ICloudCacheManagerCallback;
import com.calverex.smart.camera.middleware.cloud.bean.TimeRangeBean;
import com.calverex.smart.camera.utils.chaos.L;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;

import java.util.List;

/**
 * 事件列表信息查询接口回调
 */
public final class TimeRangeCallback implements IThingResultCallback {

    public final ICloudCacheManagerCallback callback;

    public TimeRangeCallback(ICloudCacheManagerCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(String errCode, String errMsg) {
        callback.onError(10110);
    }

    @Override
    public final void onSuccess(Object o) {
        JSONObject jsonObject = (JSONObject) o;
        L.d("CameraCloudManager", "o  getTimeRange +++++ " + jsonObject);
        // getInteger returns an Integer, so unboxing into int throws a NullPointerException when
        // "totalCount" is missing.
        int totalCount = jsonObject.getInteger("totalCount");
        if (totalCount > 0) {
            CloudCacheManager.timeRangeList.clear();
            JSONArray array = jsonObject.getJSONArray("datas");
            List<TimeRangeBean> timeRangeList = JSON.parseArray(array.toJSONString(), TimeRangeBean.class);
            CloudCacheManager.timeRangeList = timeRangeList;
            callback.getMotionDetectionByTimeSlice(timeRangeList);
        } else {
            // With a count of zero or less, the previously cached list is passed on unchanged, so
            // the listener may receive ranges from an earlier query.
            callback.getMotionDetectionByTimeSlice(CloudCacheManager.timeRangeList);
        }
    }
}
