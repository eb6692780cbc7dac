/*
 * Fetches one home's detail data through HomeDeviceBusiness.requestHomeList when run, and exposes
 * the outcome through get() for the data and getError() for a failure. The callback writes either
 * detailInfo or error into volatile fields, then calls complete() from BaseRequest in a finally
 * block whether or not its body throws. Until a callback has run, both get() and getError() return
 * null.
 */
package com.calverex.sdk.home;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.util.Supplier;

import com.calverex.sdk.home.bean.ThingListDataBean;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.interior.device.bean.DeviceRespBean;

@SuppressLint("ThingCheckDestroy")
public class HomeDetailInfoRequest extends BaseRequest implements Supplier<ThingListDataBean>, Runnable {

    public static final String TAG = "HomeDetailInfoRequest";
    public HomeDeviceBusiness homeService;
    public final long homeId;
    @Nullable
    public volatile ThingListDataBean detailInfo;
    @Nullable
    public volatile RequestError error;

    public HomeDetailInfoRequest(HomeDeviceBusiness homeService, long homeId) {
        this.homeService = homeService;
        this.homeId = homeId;
    }

    @Override
    @Nullable
    public ThingListDataBean get() {
        return detailInfo;
    }

    @Nullable
    public final RequestError getError() {
        return error;
    }

    @Override
    public void run() {
        L.i(TAG, " run");
        homeService.requestHomeList(homeId,
                new ResultCallback<ThingListDataBean>() {
                    @Override
                    public void onSuccess(ThingListDataBean bean) {
                        try {
                            L.d(TAG, "getHomeDetailInfo Success.");
                            // devices without an owner are attributed to this home
                            for (DeviceRespBean deviceRespBean : bean.getDeviceRespBeen()) {
                                if (TextUtils.isEmpty(deviceRespBean.getOwnerId())) {
                                    // The owner id is the home id in decimal text, e.g. homeId 42
                                    // gives "42".
                                    deviceRespBean.setOwnerId(homeId + "");
                                }
                            }
                            // Assigned after the loop so get() never returns devices whose owner
                            // is still empty.
                            detailInfo = bean;
                        } catch (Throwable e) {
                            L.e(TAG, e.getMessage(), e);
                        } finally {
                            // Runs on every path, including a thrown body, so the request is
                            // always marked complete once its callback returns.
                            complete();
                        }
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMsg) {
                        try {
                            L.e(TAG, "getHomeDetailInfo error. errCode: " + errorCode + ", errMsg: " + errorMsg);
                            error = new RequestError(errorCode, errorMsg);
                            // The failure is recorded before this check; only the exact code
                            // "PERMISSION_DENIED" triggers the notification, and TextUtils.equals
                            // tolerates a null code.
                            if (TextUtils.equals(errorCode, "PERMISSION_DENIED")) {
                                PermissionNotifier.notifyPermissionDenied(homeId);
                            }
                        } catch (Throwable e) {
                            L.e(TAG, e.getMessage(), e);
                        } finally {
                            complete();
                        }
                    }
                }
        );
    }


    /**
     * Holds the server's code and message exactly as the failure callback received them.
     */
    public static class RequestError {
        public String errCode;
        public String errMsg;

        public RequestError(String errCode, String errMsg) {
            this.errCode = errCode;
            this.errMsg = errMsg;
        }
    }
}
