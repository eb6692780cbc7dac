/*
 * Wraps one device id. Each command is a cloud request built by devParams, which puts devId in the
 * post data, and is sent on this instance's own Business. Answers come back through SdkListeners
 * or an inline listener. Listener registration and the Wi-Fi signal wait go through the
 * DeviceMessageChannel singleton, keyed by devId. renameDevice also updates the cached bean in the
 * shared ThingHomeDataManager. onDestroy unregisters the listener and destroys the Business.
 */
package com.calverex.smart.home.sdk.core;

import com.calverex.smart.android.base.ApiParams;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.sdk.api.IDevListener;
import com.calverex.smart.sdk.api.IResultCallback;
import com.calverex.smart.sdk.api.IThingDevice;
import com.calverex.smart.sdk.api.WifiSignalListener;
import com.calverex.smart.sdk.bean.DeviceBean;

/**
 * One device. Commands go to the cloud, which passes them to the device; what the device answers
 * (DP reports, Wi-Fi signal) comes back through the device messaging.
 */
public class ThingDevice implements IThingDevice {
    private final String devId;
    private final Business business = new Business();
    private final ThingHomeDataManager data;
    /**
     * Only the listener last registered through this instance, kept so it can be removed from the
     * channel later.
     */
    private IDevListener listener;

    public ThingDevice(String devId, ThingHomeDataManager data) {
        this.devId = devId;
        this.data = data;
    }

    @Override
    public void registerDevListener(IDevListener devListener) {
        // Removing the previous listener first means one instance never leaves an older listener
        // on the channel; passing null only unregisters.
        unRegisterDevListener();
        listener = devListener;
        if (devListener != null) {
            DeviceMessageChannel.getInstance().addDevListener(devId, devListener);
        }
    }

    @Override
    public void unRegisterDevListener() {
        if (listener != null) {
            DeviceMessageChannel.getInstance().removeDevListener(devId, listener);
            listener = null;
        }
    }

    @Override
    public void publishDps(String dps, IResultCallback callback) {
        ApiParams params = devParams(ThingApis.DEVICE_DP_PUBLISH);
        // The dps string is posted as given, with no parsing here.
        params.putPostData("dps", dps);
        business.asyncRequestBoolean(params, SdkListeners.result(callback));
    }

    @Override
    public void renameDevice(String name, IResultCallback callback) {
        ApiParams params = devParams(ThingApis.DEVICE_RENAME);
        params.putPostData("name", name);
        business.asyncRequestBoolean(params, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse response, Boolean result, String apiName) {
                callback.onError(response.getErrorCode(), response.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse response, Boolean result, String apiName) {
                // The cache changes only after the cloud accepts the rename; a device not in the
                // cache is skipped and onSuccess is still called.
                DeviceBean bean = data.getDeviceBean(devId);
                if (bean != null) {
                    bean.setName(name);
                }
                callback.onSuccess();
            }
        });
    }

    @Override
    public void resetFactory(IResultCallback callback) {
        business.asyncRequestBoolean(devParams(ThingApis.DEVICE_RESET), SdkListeners.result(callback));
    }

    /**
     * The value arrives when the device answers; a failed request ends the wait with onError.
     */
    @Override
    public void requestWifiSignal(WifiSignalListener signalListener) {
        // The waiter is added before the request goes out, so the channel already holds it when
        // the device's answer arrives.
        DeviceMessageChannel.getInstance().addSignalWaiter(devId, signalListener);
        business.asyncRequestBoolean(devParams(ThingApis.DEVICE_WIFI_SIGNAL), new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse response, Boolean result, String apiName) {
                // On failure the waiter is removed first, so no later report reaches a listener
                // that was already given onError.
                DeviceMessageChannel.getInstance().removeSignalWaiter(devId, signalListener);
                signalListener.onError(response.getErrorCode(), response.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse response, Boolean result, String apiName) {
            }
        });
    }

    @Override
    public void onDestroy() {
        // The listener is unregistered before the Business is destroyed, so no report reaches it
        // after onDestroy.
        unRegisterDevListener();
        business.onDestroy();
    }

    private ApiParams devParams(String apiName) {
        ApiParams params = new ApiParams(apiName, "1.0");
        params.putPostData("devId", devId);
        return params;
    }
}
