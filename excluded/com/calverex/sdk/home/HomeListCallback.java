/*
 * Receives the batch result of requestHomeList. A failure forwards the batch-level error code and
 * message. A success first stores the round trip in the owner's mainRequestTime, then passes the
 * response list to ThingExecutor, whose task runs HomeDeviceBusiness.dispatchHomeResponses on the
 * owner.
 */
package com.calverex.sdk.home;

import com.calverex.sdk.home.bean.ThingListDataBean;
import com.calverex.smart.android.common.task.ThingExecutor;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.bean.ApiResponeBean;
import com.calverex.smart.android.network.http.BusinessResponse;

import java.util.ArrayList;

public class HomeListCallback implements Business.ResultListener<ArrayList<ApiResponeBean>> {

    public final HomeDeviceBusiness owner;

    public final ResultCallback<ThingListDataBean> callback;

    public final long gid;

    public HomeListCallback(HomeDeviceBusiness owner, ResultCallback<ThingListDataBean> callback, long gid) {

        this.owner = owner;
        this.callback = callback;
        this.gid = gid;
    }


    @Override
    public void onFailure(BusinessResponse bizResponse, ArrayList<ApiResponeBean> apiResponeBeans, String errorMessage) {
        if (callback != null)
        callback.onFailure(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
    }

    @Override
    public void onSuccess(BusinessResponse bizResponse, ArrayList<ApiResponeBean> apiResponeBeans, String errorMessage) {
        // The duration is written before parsing is scheduled. Request time 1000 and response time
        // 1240 store 240, even if the parse that follows ends in onFailure.
        owner.mainRequestTime = bizResponse.getApiResopnseTime() - bizResponse.getApiRequestTime();
        ThingExecutor.getInstance().executorBackupPolicy(() -> deliverResult(gid, apiResponeBeans, callback));
    }

    private void deliverResult(long gid, ArrayList<ApiResponeBean> apiResponeBeans, ResultCallback<ThingListDataBean> callback) {

        HomeDeviceBusiness.dispatchHomeResponses(owner, gid, apiResponeBeans, callback);
    }


}
