/*
 * Runs the secondary-list request for one home as a Runnable whose result is read through get().
 * Success stores the returned bean. Failure falls back to triggering three loads from local
 * storage: product refs, then device biz props, then standard product configs. Either path then
 * calls onRequestFinished. No error is recorded, so get() returns null after a failure just as it
 * does while the request is pending.
 */
package com.calverex.sdk.home;

import android.annotation.SuppressLint;

import androidx.annotation.Nullable;
import androidx.core.util.Supplier;

import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.home.bean.ThingSecondaryListDataBean;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.sdk.api.IThingDeviceListManager;

@SuppressLint("ThingCheckDestroy")
public class SecondaryHomeDetailRequest extends BaseRequest implements Runnable, Supplier<ThingSecondaryListDataBean> {

    public static final String TAG = "SecondaryHomeDetailInfoRequest";
    public final long homeId;
    public HomeDeviceBusiness requester;
    @Nullable
    public volatile ThingSecondaryListDataBean result;

    public SecondaryHomeDetailRequest(HomeDeviceBusiness requester, long homeId) {
        this.requester = requester;
        this.homeId = homeId;
    }

    @Override
    public void run() {
        L.i(TAG, " run");
        requester.requestSecondaryList(homeId, new ResultCallback<ThingSecondaryListDataBean>() {
            @Override
            public void onSuccess(ThingSecondaryListDataBean thingSecondaryListDataBean) {
                try {
                    L.d(TAG, "getSecondaryHomeDetail Success.");
                    result = thingSecondaryListDataBean;
                } catch (Throwable e) {
                    L.e(TAG, e.getMessage(), e);
                } finally {
                    onRequestFinished();
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                try {
                    L.e(TAG, "getSecondaryHomeDetail error. errCode: " + errorCode + ", errMsg: " + errorMsg);
                    // Only the loads' side effects in their managers matter here, because their
                    // return values are discarded.
                    loadProductRefListFromLocal();
                    loadDeviceBizPropListFromLocal();
                    loadStandardProductConfigsFromLocal();
                } catch (Throwable e) {
                    L.e(TAG, e.getMessage(), e);
                } finally {
                    // Runs after the fallback loads, so completion is signalled only once they
                    // have returned or one of them has thrown.
                    onRequestFinished();
                }
            }
        });
    }

    public final void loadProductRefListFromLocal() {
        L.d(TAG, "loadProductRefListFromLocal");
        // The plugin is looked up on every call rather than cached, and without it the load is
        // skipped.
        IThingDevicePlugin thingDevicePlugin = PluginManager.service(IThingDevicePlugin.class);
        if (thingDevicePlugin != null) {
            IThingDeviceListManager deviceListManager = thingDevicePlugin.getThingSmartDeviceInstance();
            deviceListManager.getAllProductRefListFromLocal();
        } else {
            return;
        }
    }

    public final void loadStandardProductConfigsFromLocal() {
        L.d(TAG, "loadStandardProductConfigsFromLocal");
        IThingDevicePlugin thingDevicePlugin = PluginManager.service(IThingDevicePlugin.class);
        if (thingDevicePlugin != null) {
            IThingDeviceListManager deviceListManager = thingDevicePlugin.getThingSmartDeviceInstance();
            deviceListManager.getAllStandardProductConfigsFromLocal();
        } else {
            return;
        }
    }

    public final void loadDeviceBizPropListFromLocal() {
        L.d(TAG, "loadDeviceBizPropListFromLocal");
        // Goes through the patch-cache singleton; homeId is passed, but that method ignores it.
        HomePatchCacheManager.getInstance().getDeviceBizPropBeanListFromLocal(homeId);
    }

    @Nullable
    @Override
    public ThingSecondaryListDataBean get() {
        return result;
    }
}
