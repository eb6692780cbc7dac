/*
 * Turns the server's list of days that hold cloud recordings into a sorted list of CloudDayBean.
 * The list is posted with the caller's callback as a CloudListResultTask built with 0 through the
 * camera's runOnMainThread. A failure logs the server's message and posts a CloudResultTask built
 * with 1. The static helpers perform the final onSuccess or onError call, using -1301 when the
 * response is missing.
 */
package com.calverex.smart.camera.ipccamerasdk.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.camera.middleware.cloud.bean.CloudDayBean;
import com.calverex.smart.camera.utils.chaos.L;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;

import java.util.Collections;
import java.util.List;

public final class CloudDaysListener implements Business.ResultListener<JSONArray> {
    public final ThingCloudCamera camera;
    public final IThingResultCallback callback;

    public CloudDaysListener(ThingCloudCamera camera, IThingResultCallback callback) {
        this.camera = camera;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(BusinessResponse response, JSONArray result, String error) {
        handleDays(result);
    }

    @Override
    public final void onFailure(BusinessResponse response, JSONArray result, String error) {
        handleFailure(response, error);
    }

    public final void handleDays(final JSONArray result) {
        // A null array returns without posting anything, so in that case the callback gets neither
        // success nor error.
        if (result == null) {
            return;
        }
        final List<CloudDayBean> days = JSON.parseArray(result.toJSONString(), CloudDayBean.class);
        if (days != null && days.size() > 0) {
            // Collections.sort uses CloudDayBean's own natural order. A null or empty parse result
            // skips the sort and is posted as it is.
            Collections.sort(days);
        }
        camera.runOnMainThread(new CloudListResultTask(callback, days, 0));
    }

    public final void handleFailure(BusinessResponse response, String message) {
        L.e("ThingCloudCamera", message + " getCloudDays failed");
        camera.runOnMainThread(new CloudResultTask(response, callback, 1));
    }

    public static void deliverDays(IThingResultCallback callback, List<CloudDayBean> days) {
        callback.onSuccess(days);
    }

    public static void reportError(BusinessResponse response, IThingResultCallback callback) {
        String errorCode = response != null ? response.getErrorCode() : "-1301";
        callback.onError(errorCode, "getCloudDays error");
    }
}
