/*
 * Decides whether a gateway can upgrade one of its sub-devices directly or whether the fallback
 * (plan B) upgrade path must run, and tells a listener the answer. check stores the device, its
 * gateway id and the listener in singleton state, then sends an MQTT query to the gateway; a
 * successful send arms a 20-second timeout on the main-thread handler. The reply arrives as an
 * event-bus event. It must match both the stored gateway id and the device node id before it
 * cancels the timeout and reports true for type 1 or false for any other type. A missing gateway,
 * a missing channel, a send error or a timeout each report false.
 */
package com.calverex.sdk.device.presnter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.media3.common.t;

import com.alibaba.fastjson.JSON;
import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.device.DeviceLogger;
import com.calverex.sdk.device.bean.GwOtaTypeEventBean;
import com.calverex.sdk.device.event.GwOtaTypeEvent;
import com.calverex.smart.android.mqtt.IThingMqttChannel;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.sdk.ThingBaseSdk;
import com.calverex.smart.sdk.api.IResultCallback;
import com.calverex.smart.sdk.bean.DeviceBean;

import java.util.HashMap;
import java.util.Objects;

public enum ThingGwOTACheck implements GwOtaTypeEvent {
    INSTANCE;

    private static final String TAG = "ThingGwOTACheck";

    private static final long QUERY_TIMEOUT = 20000;

    private static final int HANDLER_QUERY_TIMEOUT = 1;

    /**
     * Gateway id of the device being checked; replies from other gateways are ignored. Each check
     * call overwrites it, so only the latest check is tracked.
     */
    private String mGatewayId;

    private DeviceBean mDeviceBean;

    private CheckListener mCheckListener;

    /**
     * Runs on the main looper and acts only on the query-timeout message, which falls back to the
     * plan-B result.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == HANDLER_QUERY_TIMEOUT) {
                DeviceLogger.e(TAG, "query gw ota type timeout");
                onPlanB();
            }
        }
    };

    /**
     * The enum constructor runs once for INSTANCE, so event-bus registration happens when the
     * singleton is first used; onDestroy undoes it.
     */
    ThingGwOTACheck() {
        // registerEventBus
        ThingBaseSdk.getEventBus().register(this);
    }
    /**
     * Checks whether the gateway supports direct OTA and reports the result to the listener.
     */
    public void check(DeviceBean deviceBean, CheckListener checkListener) {
        DeviceLogger.i(TAG,"Check if the gateway supports.");
        this.mCheckListener = checkListener;
        this.mDeviceBean = deviceBean;
        this.mGatewayId = deviceBean.getCommunicationId();
        queryGwOtaType(this.mGatewayId);
    }

    public void onDestroy() {
        //unRegisterEventBus
        ThingBaseSdk.getEventBus().unregister(this);
    }

    /**
     * mqtt response to get gw ota reply
     */
    @Override
    public void onEventMainThread(GwOtaTypeEventBean eventBean) {
        DeviceLogger.i("ThingGwOTACheck",
                "onEvent GwOtaTypeEventBean = " + JSON.toJSONString(eventBean));
        // Events for other gateways are dropped; the node id check below narrows further to the
        // sub-device passed to check.
        if (Objects.equals(mGatewayId, eventBean.getGatewayId())) {
            String cid = mDeviceBean.getNodeId();
            // Determine whether the cid is consistent
            if (Objects.equals(eventBean.getCid(), cid)) {
                // A matching reply cancels the pending timeout, so the listener is not also told
                // false later by the handler.
                mHandler.removeMessages(HANDLER_QUERY_TIMEOUT);
                // Type 1 means the gateway runs the OTA itself; every other type value falls back
                // to plan B.
                if (Integer.valueOf(eventBean.getType()).equals(1)) {
                    gwDirectOta();
                } else {
                    onPlanB();
                }
            }
        }
    }

    /**
     * gateway directly connect to the ota protocol
     */
    private void gwDirectOta() {
        DeviceLogger.i(TAG,"gwDirectOta ...");
        if (mCheckListener != null) {
            mCheckListener.onResult(true);
        }
    }

    /**
     * use Sub device ota plan b for upgrade
     */
    private void onPlanB() {
        DeviceLogger.i(TAG,"onPlanB start ");
        if (mCheckListener != null) {
            mCheckListener.onResult(false);
        }
    }

    /**
     * mqtt sends a query to the gateway to get the ota type
     */
    private void queryGwOtaType(String gwId) {
        // The gateway must be in the device list cache. An empty id or a missing plugin also
        // yields null here, and the check then ends with false.
        DeviceBean gw = getDeviceBean(gwId);
        if (gw == null) {
            DeviceLogger.e(TAG, "queryGwOtaType no gateway id = " + gwId);
            onPlanB();
            return;
        }
        IThingMqttChannel mqttInstance = getMqttChannel();
        if (mqttInstance == null) {
            DeviceLogger.e(TAG, "queryGwOtaType mqtt channel error, gateway id = " + gwId);
            onPlanB();
            return;
        }
        // Clears a timeout left over from an earlier query so it cannot fire against this new one.
        mHandler.removeMessages(HANDLER_QUERY_TIMEOUT);
        mqttInstance.sendDeviceMqttMessage(gwId, getQueryGwContent(),
                64,
                new IResultCallback() {
                    @Override
                    public void onError(String code, String error) {
                        DeviceLogger.e(TAG, "queryGwOtaType mqtt onError = " + code);
                        onPlanB();
                    }

                    // The timeout is armed only after the send succeeds. If no matching event
                    // arrives within QUERY_TIMEOUT, the handler reports false.
                    @Override
                    public void onSuccess() {
                        // 20s time out
                        mHandler.sendEmptyMessageDelayed(HANDLER_QUERY_TIMEOUT, QUERY_TIMEOUT);
                    }
                });
    }

    /**
     * Get the request parameters for the gateway.
     */
    private HashMap<String, Object> getQueryGwContent() {
        HashMap<String, Object> params = t.h("reqType", "subdevCommType");
        HashMap<String, Object> content = new HashMap<>();
        // The request carries the sub-device node id, which onEventMainThread later compares with
        // the reply's cid.
        content.put("cid", mDeviceBean.getNodeId());
        params.put("data", content);
        return params;
    }

    /**
     * Returns null when the device plugin is not registered, and queryGwOtaType treats that as a
     * channel failure.
     */
    private IThingMqttChannel getMqttChannel() {
        IThingDevicePlugin plugin = PluginManager.service(IThingDevicePlugin.class);
        return plugin != null ? plugin.getMqttChannelInstance() : null;
    }

    /**
     * Looks up a device bean in the device list cache.
     * @param devId device id
     */
    private DeviceBean getDeviceBean(String devId) {
        if (TextUtils.isEmpty(devId)) {
            return null;
        }
        IThingDevicePlugin plugin = PluginManager.service(IThingDevicePlugin.class);
        if (plugin == null) {
            return null;
        }
        return plugin.getDevListCacheManager().getDev(devId);
    }

    /**
     * On check listener
     */
    public interface CheckListener {
        /**
         * @param isSupport Whether to support, otherwise execute plan B
         */
        void onResult(boolean isSupport);
    }
}
