/*
 * Handles the day timeline reply in two steps. The JSON array is parsed into TimePieceBean
 * objects. When any exist, their prefixes are collected and sent in a second getMediaPrefixs
 * request, whose MediaPrefixsListener also receives the parsed pieces. A null or empty parse
 * result ends the chain at once with an EmptyTimeLineTask on the main thread. A failure posts a
 * CloudResultTask built with 3.
 */
package com.calverex.smart.camera.ipccamerasdk.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.camera.middleware.cloud.bean.TimePieceBean;
import com.calverex.smart.camera.utils.chaos.L;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;

import java.util.ArrayList;
import java.util.List;

public final class TimeLineListener implements Business.ResultListener<JSONArray> {
    public final ThingCloudCamera camera;
    public final IThingResultCallback callback;
    public final String devId;

    public TimeLineListener(ThingCloudCamera camera, IThingResultCallback callback, String devId) {
        this.camera = camera;
        this.callback = callback;
        this.devId = devId;
    }

    @Override
    public final void onSuccess(BusinessResponse response, JSONArray result, String error) {
        final List<TimePieceBean> timePieces = JSON.parseArray(result.toJSONString(), TimePieceBean.class);
        L.d("ThingCloudCamera", "o  getTimeLineInfo +++++ " + result);
        if (timePieces != null && timePieces.size() > 0) {
            ArrayList<Integer> prefixes = new ArrayList<>();
            for (int i = 0; i < timePieces.size(); i++) {
                // Prefixes keep the order of the pieces, so pieces with prefixes 3, 5 and 3 give
                // the JSON array [3,5,3].
                prefixes.add(timePieces.get(i).getPrefix());
            }
            // The camera's mCameraBusiness field is read directly. It is already set because
            // getTimeLineInfo created it through getCameraBusiness before the first request.
            camera.mCameraBusiness.getMediaPrefixs(devId, JSON.toJSONString(prefixes), new MediaPrefixsListener(this, timePieces));
        } else {
            camera.runOnMainThread(new EmptyTimeLineTask(this, timePieces));
        }
    }

    @Override
    public final void onFailure(BusinessResponse response, JSONArray result, String error) {
        handleFailure(response);
    }

    public final void handleFailure(BusinessResponse response) {
        L.e("ThingCloudCamera", "getCloudTimeLine error");
        camera.runOnMainThread(new CloudResultTask(response, callback, 3));
    }

    public static void reportError(BusinessResponse response, IThingResultCallback callback) {
        String errorCode = response != null ? response.getErrorCode() : "-1301";
        callback.onError(errorCode, "getTimeLineInfo error");
    }
}
