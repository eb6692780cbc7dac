/*
 * Turns the result of the HomeDataParseTask that loadHomeDataFromLocal starts on the cached v1
 * blob into a ResultCallback call. Success and error are both posted to the owner's main handler
 * and delivered through dispatchCallback with the secondary flag false.
 */
package com.calverex.sdk.home;

import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.home.sdk.bean.HomeBean;

@SuppressWarnings("rawtypes")
public class HomeDetailParseCallback implements AsyncCallback<HomeBean> {
    private final HomeCacheModel owner;
    private final ResultCallback callback;

    public HomeDetailParseCallback(HomeCacheModel owner, ResultCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onSuccess(final HomeBean homeBean) {
        L.d(HomeCacheModel.LOG_TAG, "AyscnParseHomeDetailTask onComplete");
        owner.mainHandler.post(() -> deliverHome(callback, homeBean));
    }

    private void deliverHome(ResultCallback resultCallback, HomeBean result) {
        owner.dispatchCallback(resultCallback, result, false);
    }

    /**
     * An error is not surfaced as a failure: the caller gets a success with an empty HomeBean, as
     * when nothing is cached, and the exception is neither logged nor rethrown.
     */
    @Override
    public void onError(Exception e) {
        owner.mainHandler.post(() -> deliverEmptyHome(callback));
        L.d(HomeCacheModel.LOG_TAG, "AyscnParseHomeDetailTask onError");
    }

    private void deliverEmptyHome(ResultCallback resultCallback) {
        owner.dispatchCallback(resultCallback, new HomeBean(), false);
    }

    @Override
    public void onComplete() {
        L.d(HomeCacheModel.LOG_TAG, "AyscnParseHomeDetailTask onComplete");
    }
}
