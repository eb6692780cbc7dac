/*
 * Parses the reply of the plain motion detection request, the one without a timezone, into a list
 * of TimeRangeBean. The list is posted as a CloudListResultTask built with 1 through the camera's
 * runOnMainThread. A failure is logged and posted as a CloudResultTask built with 7. The static
 * helpers make the final onSuccess or onError call, with -1301 when there is no response.
 */
package com.calverex.smart.camera.ipccamerasdk.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.camera.middleware.cloud.bean.TimeRangeBean;
import com.calverex.smart.camera.utils.chaos.L;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;

import java.util.List;

public final class MotionDetectionListener implements Business.ResultListener<JSONObject> {
    public final ThingCloudCamera camera;
    public final IThingResultCallback callback;

    public MotionDetectionListener(ThingCloudCamera camera, IThingResultCallback callback) {
        this.camera = camera;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(BusinessResponse response, JSONObject result, String error) {
        handleRanges(result);
    }

    @Override
    public final void onFailure(BusinessResponse response, JSONObject result, String error) {
        handleFailure(response);
    }

    public final void handleRanges(final JSONObject result) {
        // null is kept when totalCount is 0, so an empty period reaches the callback as null, not
        // as an empty list. A reply without totalCount throws on unboxing.
        List<TimeRangeBean> ranges = null;
        if (result.getInteger("totalCount") > 0) {
            JSONArray datas = result.getJSONArray("datas");
            // Only the datas array is mapped. Its length is not checked against totalCount.
            ranges = JSON.parseArray(datas.toJSONString(), TimeRangeBean.class);
        }
        camera.runOnMainThread(new CloudListResultTask(callback, ranges, 1));
    }

    public final void handleFailure(BusinessResponse response) {
        L.e("ThingCloudCamera", "getMotionDetectionInfo error");
        camera.runOnMainThread(new CloudResultTask(response, callback, 7));
    }

    public static void deliverRanges(IThingResultCallback callback, List<TimeRangeBean> ranges) {
        callback.onSuccess(ranges);
    }

    public static void reportError(BusinessResponse response, IThingResultCallback callback) {
        String errorCode = response != null ? response.getErrorCode() : "-1301";
        callback.onError(errorCode, "getMotionDetectionInfo error");
    }
}
