/*
 * Receives the batch result of requestRelationList. Failures forward the batch error code and
 * message. On success it stores the round trip in the owner's secondaryRequestTime and has
 * ThingExecutor run dispatchRelationResponses, which delivers the relation string and sort list.
 */
package com.calverex.sdk.home;

import com.calverex.sdk.home.bean.ThingRelationListDataBean;
import com.calverex.smart.android.common.task.ThingExecutor;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.bean.ApiResponeBean;
import com.calverex.smart.android.network.http.BusinessResponse;

import java.util.ArrayList;

public class RelationCallback implements Business.ResultListener<ArrayList<ApiResponeBean>> {

    public final HomeDeviceBusiness owner;

    public final ResultCallback<ThingRelationListDataBean> callback;

    public final long gid;

    public RelationCallback(HomeDeviceBusiness owner, ResultCallback<ThingRelationListDataBean> callback, long gid) {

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
        // SecondaryListCallback writes the same field, so the later of the two successes wins. For
        // example, request 500 and response 620 store 120.
        owner.secondaryRequestTime = bizResponse.getApiResopnseTime() - bizResponse.getApiRequestTime();
        // Parsing happens in the executor task, not inline in this callback.
        ThingExecutor.getInstance().executorBackupPolicy(() -> deliverResult(gid, apiResponeBeans, callback));
    }

    private void deliverResult(long gid, ArrayList<ApiResponeBean> apiResponeBeans, ResultCallback<ThingRelationListDataBean> callback) {

        HomeDeviceBusiness.dispatchRelationResponses(owner, gid, apiResponeBeans, callback);
    }


}
