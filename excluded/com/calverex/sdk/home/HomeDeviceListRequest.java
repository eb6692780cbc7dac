/*
 * Wraps one group-device list request for a home as a Runnable whose outcome is read back through
 * get() and getError(). run() hands a callback to HomeDeviceBusiness. Success stores the returned
 * bean and failure stores an ErrorResult, and either path then calls onRequestFinished. Both
 * fields are volatile, so a thread reading them after completion sees the writes made on the
 * callback thread.
 */
package com.calverex.sdk.home;

import android.annotation.SuppressLint;

import androidx.annotation.Nullable;
import androidx.core.util.Supplier;

import com.calverex.sdk.home.bean.ThingListDataBean;
import com.calverex.smart.android.common.utils.L;

@SuppressLint("ThingCheckDestroy")
public class HomeDeviceListRequest extends BaseRequest implements Runnable, Supplier<ThingListDataBean> {
    public final HomeDeviceBusiness requester;
    public final long homeId;

    @Nullable
    public volatile ThingListDataBean result;
    @Nullable
    public volatile ErrorResult error;

    public HomeDeviceListRequest(HomeDeviceBusiness requester, long homeId) {
        this.requester = requester;
        this.homeId = homeId;
    }

    @Override
    public void run() {
        requester.requestGroupDevices(homeId, new ResultCallback<ThingListDataBean>() {
            @Override
            public void onSuccess(ThingListDataBean thingListDataBean) {
                try {
                    L.d(TAG, "reFreshHomeDeviceList Success.");
                    result = thingListDataBean;
                } catch (Throwable e) {
                    L.e(TAG, e.getMessage(), e);
                } finally {
                    // This sits in finally so the finish signal still fires if logging or the
                    // assignment throws.
                    onRequestFinished();
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                try {
                    L.e(TAG, "reFreshHomeDeviceList error. errCode: " + errorCode + ", errMsg: " + errorMsg);
                    error = new ErrorResult(errorCode, errorMsg);
                } catch (Throwable e) {
                    L.e(TAG, e.getMessage(), e);
                } finally {
                    onRequestFinished();
                }
            }
        });
    }

    @Nullable
    @Override
    public ThingListDataBean get() {
        return result;
    }

    @Nullable
    public final ErrorResult getError() {
        return error;
    }

    /**
     * Holds the failure code and message exactly as the requester passed them to onFailure.
     */
    public static class ErrorResult {
        public String errCode;
        public String errMsg;

        public ErrorResult(String errCode, String errMsg) {
            this.errCode = errCode;
            this.errMsg = errMsg;
        }
    }

    public static final String TAG = "HomeDeviceListRequest";
}
