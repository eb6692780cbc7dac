/*
 * Carries P2P signaling messages over MQTT for camera devices and measures each offer/answer
 * exchange. send302MessageThroughMqtt publishes an outgoing message, either by LAN or by cloud
 * publish using the device's pv and local key, and reports the result to native code via
 * setSignalingSendResult. registerMqtt302 listens on both the camera and hardware channels and
 * forwards each incoming string to one callback. A static map keyed by trace_id is shared across
 * instances: the first "offer" creates an entry with a start time, sends and receives increment
 * counters only while an entry exists, and an "answer" copies the stats out, removes the entry and
 * logs them. Separately, registerDeviceOnlineListener filters retained-channel messages to
 * protocols 1 and 303.
 */
package com.calverex.smart.p2p.utils;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.android.hholove.impl.P2PLogMapper;
import com.calverex.sdk.core.PluginManager;
import com.calverex.smart.android.camera.api.IThingHomeCamera;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.mqtt.IThingMqttChannel;
import com.calverex.smart.android.mqtt.IThingMqttRetainChannelListener;
import com.calverex.smart.android.mqtt.MqttMessageBean;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.p2p.HomeCameraProvider;
import com.calverex.smart.p2p.ThingP2PSdk;
import com.calverex.smart.p2p.p2psdk.ThingP2PSDK;
import com.calverex.smart.sdk.api.IResultCallback;
import com.calverex.smart.sdk.api.IThingDeviceListManager;
import com.calverex.smart.sdk.api.IThingGetBeanCallback;
import com.calverex.smart.sdk.bean.DeviceBean;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Keep
public class P2PMQTTServiceManager implements IMqttServiceUtils {
    private static final String TAG = "MqttServiceUtils";
    /**
     * The two protocol numbers that mqttListener passes on to the online callback.
     */
    public static final int S_PRO_CAMERA_1_COMMAND = 1;
    public static final int S_PRO_CAMERA_303_COMMAND = 303;
    /**
     * Per-trace statistics (mq_offer_time, mq_count_send, mq_count_receive) keyed by trace_id; the
     * map is static, so the short-lived instances made by newInstance share it.
     */
    private static ConcurrentHashMap<String, Map<String, Object>> mP2PMqttStateMap = new ConcurrentHashMap<>();

    /**
     * Each call returns a new object, and mqttListener and callback belong to that instance, so
     * only the instance that registered can unregister its listener.
     */
    public static IMqttServiceUtils newInstance() {
        return new P2PMQTTServiceManager();
    }

    @Override
    public boolean isMqttConnected() {
        // Reports false when no home camera is available.
        if (getHomeCamera() != null) {
            return getHomeCamera().isMqttRealConnect();
        }
        return false;
    }

    @Override
    public IThingHomeCamera getHomeCamera() {
        return ((HomeCameraProvider.Holder) null).homeCamera;
    }

    /**
     * Returns null when no IThingDevicePlugin service is registered.
     */
    private static IThingMqttChannel getMqttChannelInstance() {
        IThingDevicePlugin thingDevicePlugin = PluginManager.service(IThingDevicePlugin.class);
        if (thingDevicePlugin == null) {
            return null;
        }
        return thingDevicePlugin.getMqttChannelInstance();
    }

    /**
     * Returns null when the plugin or its device-list manager is missing; otherwise it returns
     * whatever getDev gives for the id.
     */
    private DeviceBean getDeviceBean(String str) {
        IThingDevicePlugin thingDevicePlugin = PluginManager.service(IThingDevicePlugin.class);
        if (thingDevicePlugin == null) {
            return null;
        }
        IThingDeviceListManager thingSmartDeviceInstance = thingDevicePlugin.getThingSmartDeviceInstance();
        if (thingSmartDeviceInstance == null) {
            return null;
        }
        return thingSmartDeviceInstance.getDev(str);
    }

    //监听设备在线通知
    private IThingGetBeanCallback<MqttMessageBean> callback;
    /**
     * Passes only protocol 1 and 303 messages on; other protocols are logged and dropped. callback
     * is read at delivery time, so a later register replaces the target.
     */
    private final IThingMqttRetainChannelListener mqttListener = new IThingMqttRetainChannelListener() {
        @Override
        public void onMessageReceived(MqttMessageBean messageBean) {
            L.i(TAG, "mq Protocol --- " + messageBean.getProtocol());
            if ((messageBean.getProtocol() == S_PRO_CAMERA_1_COMMAND
                    || messageBean.getProtocol() == S_PRO_CAMERA_303_COMMAND)) {
                if (callback != null) {
                    callback.onResult(messageBean);
                }
            }
        }
    };

    @Override
    public void registerDeviceOnlineListener(IThingGetBeanCallback<MqttMessageBean> requestCallback) {
        // The callback is stored before the listener is registered, so the first delivered message
        // already finds it.
        this.callback = requestCallback;
        getMqttChannelInstance().registerMqttRetainChannelListener(mqttListener);
    }

    @Override
    public void unregisterDeviceOnlineListener() {
        getMqttChannelInstance().unRegisterMqttRetainChannelListener(mqttListener);
    }

    @Override
    public void sendMessage(String devId, String rtc, String msg, boolean isByLan) {
    }

    @Override
    public void registerMqtt302(IThingGetBeanCallback<String> callback) {
        // Without a home camera nothing is registered and the callback never fires.
        IThingHomeCamera homeCamera = getHomeCamera();
        if (homeCamera != null) {
            homeCamera.registerCameraP2P302Listener(new IThingGetBeanCallback<String>() {
                @Override
                public void onResult(String s) {
                    P2PLogMapper.logInfo("onResult: ", s, "send302MessageThroughMqtt");
                    // Receives are counted before handleMqttAnswer reads and removes the entry, so
                    // the answer itself is included in mq_count_receive; in the reverse order it
                    // would not be counted.
                    p2pMqttReceiveCount(s);
                    // extra stays empty for non-answers, and sendIPCExtraDataLog then skips it.
                    Map<String, Object> extra = new HashMap<>();
                    if (isP2PMqttAnswer(s)) {
                        extra = handleMqttAnswer(s, extra);
                        sendIPCExtraDataLog(extra);
                    }
                    if (callback != null) {
                        callback.onResult(s);
                    }
                }
            });

            homeCamera.registerHardwareP2P302Listener(new IThingGetBeanCallback<String>() {
                @Override
                public void onResult(String s) {
                    P2PLogMapper.logInfo("by lan onResult: ", s, "send302MessageThroughMqtt");
                    // The LAN listener repeats the camera listener's steps, so both paths feed the
                    // same counters.
                    p2pMqttReceiveCount(s);
                    Map<String, Object> extra = new HashMap<>();
                    if (isP2PMqttAnswer(s)) {
                        extra = handleMqttAnswer(s, extra);
                        sendIPCExtraDataLog(extra);
                    }
                    if (callback != null) {
                        callback.onResult(s);
                    }
                }
            });
        }
    }

    @Override
    public void unregisterMqtt302() {
        IThingHomeCamera homeCamera = getHomeCamera();
        if (homeCamera != null) {
            homeCamera.unRegisterCameraP2P302Listener(null);
            homeCamera.unregisterHardwareP2P302Listener(null);
        }
    }

    @Override
    public void send302MessageThroughMqtt(boolean isByLan, String devId, final String message) {
        // Returning early for a missing camera or device means native code never receives a send
        // result for that message.
        IThingHomeCamera homeCamera = getHomeCamera();
        if (homeCamera == null) {
            return;
        }
        DeviceBean deviceBean = getDeviceBean(devId);
        if (deviceBean == null) {
            return;
        }
        L.i("send302MessageThroughMqtt", "is by lan " + isByLan);
        // A malformed message throws here, before any counting or publishing.
        JSONObject jsonObject = JSON.parseObject(message);
        // This runs before p2pMqttSendCount so that an offer's entry exists when its own send is
        // counted, giving a first mq_count_send of 1.
        isP2PFirstMqttStart(message);
        p2pMqttSendCount(message);
        if (isByLan) {
            // On the LAN path only success is reported to native code; errors are only logged.
            homeCamera.lan302Publish(devId, jsonObject, new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    P2PLogMapper.logInfo(" by lan onError code ", code, " error ", error, "send302MessageThroughMqtt");
                }

                @Override
                public void onSuccess() {
                    L.i("send302MessageThroughMqtt", " by lan success 302");
                    ThingP2PSDK.setSignalingSendResult(message, message.length(), 0);
                }
            });
        } else {
            // The cloud path publishes as protocol 302 using the device's pv and local key.
            homeCamera.publish(devId, deviceBean.getPv(), deviceBean.getLocalKey(), jsonObject, 302, new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    P2PLogMapper.logInfo("onError code ", code, " error ", error, "send302MessageThroughMqtt");
                    try {
                        // A non-numeric error code makes parseInt throw, which is caught, and no
                        // result reaches native code.
                        ThingP2PSDK.setSignalingSendResult(message, message.length(), Integer.parseInt(code));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess() {
                    L.i("send302MessageThroughMqtt", " success ");
                    try {
                        ThingP2PSDK.setSignalingSendResult(message, message.length(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Skips any map without a non-empty trace_id; handleMqttAnswer adds trace_id only after
     * finding state, so answers for unknown traces are not logged. Logged maps are tagged with
     * type "p2p".
     */
    private void sendIPCExtraDataLog(Map<String, Object> extra) {
        if (!extra.containsKey("trace_id") || extra.get("trace_id") == null ||
                TextUtils.isEmpty(extra.get("trace_id").toString())) {
            return;
        }
        extra.put("type", "p2p");
        ThingP2PSdk.getP2PBuilder().getIStatEvent().sendIPCExtraDataLog(extra);
    }

    /**
     * Creates an entry only for an "offer" whose trace_id is new, stamping mq_offer_time; a
     * repeated offer keeps the first timestamp. A message without a header throws, is caught, and
     * yields false.
     */
    private boolean isP2PFirstMqttStart(String message) {
        try {
            if (message != null) {
                JSONObject msg = JSON.parseObject(message);
                String type = msg.getJSONObject("header").getString("type");
                String traceId = msg.getJSONObject("header").getString("trace_id");
                if (TextUtils.isEmpty(traceId)) {
                    return false;
                }
                if (!mP2PMqttStateMap.containsKey(traceId) && TextUtils.equals(type, "offer")) {
                    Map<String, Object> mqttState = new HashMap<>();
                    mqttState.put("mq_offer_time", System.currentTimeMillis());
                    mP2PMqttStateMap.put(traceId, mqttState);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Copies the trace's stats into extra and deletes the entry. For example, an offer at 1000 ms
     * and an answer at 1350 ms give mq_cost_time 350; with two sends and three receives counted,
     * mq_count_send is 2 and mq_count_receive is 3.
     */
    private Map<String, Object> handleMqttAnswer(String msg, Map<String, Object> extra) {
        try {
            JSONObject message = JSON.parseObject(msg);
            JSONObject header = message.getJSONObject("header");
            String traceId = header.getString("trace_id");
            String devId = header.getString("from");
            if (TextUtils.isEmpty(traceId) || !mP2PMqttStateMap.containsKey(traceId) || mP2PMqttStateMap.get(traceId) == null) {
                return extra;
            }
            Map<String, Object> state = mP2PMqttStateMap.get(traceId);
            if (state.containsKey("mq_offer_time")) {
                // The value was autoboxed from currentTimeMillis as a Long, so the unboxing cast
                // succeeds.
                long mq_offer_time = (long) state.get("mq_offer_time");
                long mqttCost = System.currentTimeMillis() - mq_offer_time;
                extra.put("mq_cost_time", mqttCost);
            }

            if (state.containsKey("mq_count_send")) {
                extra.put("mq_count_send", state.get("mq_count_send"));
            }
            if (state.containsKey("mq_count_receive")) {
                extra.put("mq_count_receive", state.get("mq_count_receive"));
            }
            extra.put("trace_id", traceId);
            extra.put("devid", devId);
            L.i("send302MessageThroughMqtt", "onResult: mq_count_send=" + state.get("mq_count_send") + "  mq_count_receive=" + state.get("mq_count_receive") +
                    " mq_cost_time=" + extra.get("mq_cost_time") + "  devid=" + devId + "  trace_id=" + traceId);
            // Removing the entry ends the trace: a second answer with the same trace_id adds
            // nothing, and later counts for it do nothing.
            mP2PMqttStateMap.remove(traceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return extra;
    }

    /**
     * Increments mq_count_receive starting from 0, but only for traces that already have an entry;
     * messages without a header throw, are caught, and count nothing.
     */
    private void p2pMqttReceiveCount(String message) {
        try {
            if (message != null) {
                JSONObject jsonObject = JSON.parseObject(message);
                JSONObject header = jsonObject.getJSONObject("header");
                String traceId = header.getString("trace_id");
                if (TextUtils.isEmpty(traceId)) {
                    return;
                }
                Map<String, Object> state = mP2PMqttStateMap.get(traceId);
                if (state == null) {
                    return;
                }

                int send_times;
                if (!state.containsKey("mq_count_receive") || state.get("mq_count_receive") == null) {
                    send_times = 0;
                } else {
                    send_times = (int) state.get("mq_count_receive");
                }
                send_times++;
                state.put("mq_count_receive", send_times);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Increments mq_count_send in the same way, counting only traces that already have an entry,
     * such as one created by an offer.
     */
    private void p2pMqttSendCount(String message) {
        try {
            if (message != null) {
                JSONObject jsonObject = JSON.parseObject(message);
                JSONObject header = jsonObject.getJSONObject("header");
                String traceId = header.getString("trace_id");
                if (TextUtils.isEmpty(traceId)) {
                    return;
                }
                Map<String, Object> state = mP2PMqttStateMap.get(traceId);
                if (state == null) {
                    return;
                }

                int send_times;
                if (!state.containsKey("mq_count_send") || state.get("mq_count_send") == null) {
                    send_times = 0;
                } else {
                    send_times = (int) state.get("mq_count_send");
                }
                send_times++;
                state.put("mq_count_send", send_times);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when header.type equals "answer"; a null message, malformed JSON or a
     * missing header yields false.
     */
    private boolean isP2PMqttAnswer(String msg) {
        try {
            if (msg != null) {
                JSONObject message = JSON.parseObject(msg);
                String type = message.getJSONObject("header").getString("type");
                if (TextUtils.equals(type, "answer")) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
