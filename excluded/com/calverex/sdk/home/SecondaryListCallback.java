/*
 * Receives the batch result of requestSecondaryList. Failures forward the batch error code and
 * message. On success it stores the round trip in the owner's secondaryRequestTime and has
 * ThingExecutor run dispatchSecondaryResponses, which builds the standard configs, device
 * properties, product refs and relation string.
 */
package com.calverex.sdk.home;

import com.calverex.sdk.home.bean.ThingSecondaryListDataBean;
import com.calverex.smart.android.common.task.ThingExecutor;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.bean.ApiResponeBean;
import com.calverex.smart.android.network.http.BusinessResponse;

import java.util.ArrayList;

public class SecondaryListCallback implements Business.ResultListener<ArrayList<ApiResponeBean>> {

    public final HomeDeviceBusiness owner;

    public final ResultCallback<ThingSecondaryListDataBean> callback;

    public final long gid;

    public SecondaryListCallback(HomeDeviceBusiness owner, ResultCallback<ThingSecondaryListDataBean> callback, long gid) {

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
        // RelationCallback writes the same field, so its value belongs to whichever batch finished
        // last. Request 2000 and response 2300 store 300.
        owner.secondaryRequestTime = bizResponse.getApiResopnseTime() - bizResponse.getApiRequestTime();
        // The gid and callback captured at construction travel with the executor task.
        ThingExecutor.getInstance().executorBackupPolicy(() -> deliverResult(gid, apiResponeBeans, callback));
    }

    private void deliverResult(long gid, ArrayList<ApiResponeBean> apiResponeBeans, ResultCallback<ThingSecondaryListDataBean> callback) {

        HomeDeviceBusiness.dispatchSecondaryResponses(owner, gid, apiResponeBeans, callback);
    }


}
