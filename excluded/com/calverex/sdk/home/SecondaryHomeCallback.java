/*
 * Delivers the result of the HomeDataParseTask started by parseHomeDataAsync to a ResultCallback,
 * posting through the owner's main handler. The secondary flag is fixed by whether secondaryData
 * was null at construction, so a parse started with secondary data reports true on both success
 * and error. An error yields a success with an empty HomeBean rather than a failure.
 */
package com.calverex.sdk.home;

import com.calverex.sdk.home.bean.ThingSecondaryListDataBean;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.home.sdk.bean.HomeBean;

@SuppressWarnings("rawtypes")
public class SecondaryHomeCallback implements AsyncCallback<HomeBean> {
    private final HomeCacheModel owner;
    private final ResultCallback callback;
    private final ThingSecondaryListDataBean secondaryData;

    public SecondaryHomeCallback(HomeCacheModel owner, ResultCallback callback, ThingSecondaryListDataBean secondaryData) {
        this.owner = owner;
        this.callback = callback;
        this.secondaryData = secondaryData;
    }

    @Override
    public void onSuccess(final HomeBean homeBean) {
        L.d(HomeCacheModel.LOG_TAG, "AyscnParseHomeDetailTask onCallBack");
        owner.mainHandler.post(() -> deliverHomeAndSecondary(callback, homeBean, secondaryData));
    }

    private void deliverHomeAndSecondary(ResultCallback resultCallback, HomeBean result, ThingSecondaryListDataBean secondaryBean) {
        // secondaryBean is only tested for null; its contents are not read here.
        owner.dispatchCallback(resultCallback, result, secondaryBean != null);
    }

    @Override
    public void onError(Exception e) {
        // The exception itself is dropped; only a fixed debug line is logged.
        owner.mainHandler.post(() -> deliverEmptyHomeAndSecondary(callback, secondaryData));
        L.d(HomeCacheModel.LOG_TAG, "AyscnParseHomeDetailTask onError");
    }

    private void deliverEmptyHomeAndSecondary(ResultCallback resultCallback, ThingSecondaryListDataBean secondaryBean) {
        owner.dispatchCallback(resultCallback, new HomeBean(), secondaryBean != null);
    }

    @Override
    public void onComplete() {
        L.d(HomeCacheModel.LOG_TAG, "AyscnParseHomeDetailTask onComplete");
    }
}
