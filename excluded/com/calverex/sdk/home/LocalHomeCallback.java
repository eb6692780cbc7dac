/*
 * Delivers a LocalHomeLoader result to a ResultCallback through the owner's main handler, with the
 * secondary flag false on both paths. A loaded home is passed on as is. An error prints its stack
 * trace, logs its message and still reports a success with an empty HomeBean.
 */
package com.calverex.sdk.home;

import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.home.sdk.bean.HomeBean;

@SuppressWarnings("rawtypes")
public class LocalHomeCallback implements AsyncCallback<HomeBean> {
    private final HomeCacheModel owner;
    private final ResultCallback callback;

    public LocalHomeCallback(HomeCacheModel owner, ResultCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onSuccess(HomeBean homeBean) {
        owner.mainHandler.post(() -> deliverHome(callback, homeBean));
    }

    private void deliverHome(ResultCallback resultCallback, HomeBean result) {
        owner.dispatchCallback(resultCallback, result, false);
    }

    @Override
    public void onError(Exception e) {
        e.printStackTrace();
        L.i(HomeCacheModel.LOG_TAG, "getHomeDataFromLocal err:" + e.getMessage());
        owner.mainHandler.post(() -> deliverEmptyHome(callback));
    }

    private void deliverEmptyHome(ResultCallback resultCallback) {
        owner.dispatchCallback(resultCallback, new HomeBean(), false);
    }

    /**
     * Delivery is done in onSuccess and onError alone, so completion needs no action.
     */
    @Override
    public void onComplete() {
    }
}
