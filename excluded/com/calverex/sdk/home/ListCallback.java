/*
 * Receives the batch result of requestGroupDevices. Like HomeListCallback, it forwards failures or
 * has ThingExecutor run dispatchHomeResponses on the owner. Unlike it, it records no request
 * duration, so neither timing field changes.
 */
package com.calverex.sdk.home;

import com.calverex.sdk.home.bean.ThingListDataBean;
import com.calverex.smart.android.common.task.ThingExecutor;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.bean.ApiResponeBean;
import com.calverex.smart.android.network.http.BusinessResponse;

import java.util.ArrayList;

public class ListCallback implements Business.ResultListener<ArrayList<ApiResponeBean>> {

    public final HomeDeviceBusiness owner;

    public final ResultCallback<ThingListDataBean> callback;

    public final long gid;

    public ListCallback(HomeDeviceBusiness owner, ResultCallback<ThingListDataBean> callback, long gid) {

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
        // Parsing runs in a task given to ThingExecutor rather than inline in onSuccess, and the
        // gid and callback captured at construction go with it.
        ThingExecutor.getInstance().executorBackupPolicy(() -> deliverResult(gid, apiResponeBeans, callback));
    }

    private void deliverResult(long gid, ArrayList<ApiResponeBean> apiResponeBeans, ResultCallback<ThingListDataBean> callback) {

        HomeDeviceBusiness.dispatchHomeResponses(owner,gid, apiResponeBeans, callback);
    }


}
