/*
 * Connects the platform's device, login and MQTT events to a Yu messaging channel, so that local
 * (BLE) device changes reach that channel. In the main process, init registers logout and login
 * listeners, an MQTT connection callback, one global device listener and an event-bus
 * subscription. The device listener forwards additions, removals, status changes and local
 * data-point updates to the channel. The channel is built lazily by getMqttChannel, only while
 * YuConfig reports a Yu product, and is shared through the mqtt field. Logout calls release, which
 * drops both the channel and the cached sid, so the next access builds a fresh channel for the new
 * user. Mesh changes from either the business entry point or onMeshChanged register a YuConfig
 * listener that subscribes the mesh and its supported devices.
 */
package com.calverex.sdk.yu;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.renlaro.android.hholove.impl.P2PLogMapper;
import com.calverex.sdk.core.AbstractComponentService;
import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.device.DeviceCache;
import com.calverex.sdk.device.YuConfig;
import com.calverex.sdk.device.YuMqttChannel;
import com.calverex.sdk.device.YuStateRequest;
import com.calverex.sdk.yu.api.IYuChannel;
import com.calverex.sdk.yu.api.IYuNodeQueryListener;
import com.calverex.sdk.yu.api.IYuPlugin;
import com.calverex.sdk.yu.bean.SpaceInfo;
import com.calverex.smart.android.base.ThingSmartSdk;
import com.calverex.smart.android.base.event.NetWorkStatusEvent;
import com.calverex.smart.android.base.event.NetWorkStatusEventModel;
import com.calverex.smart.android.base.utils.ProcessUtils;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.device.event.ForeGroundStatusEvent;
import com.calverex.smart.android.device.event.ForeGroundStatusModel;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.android.user.api.IBaseUser;
import com.calverex.smart.components.annotation.ThingComponentsService;
import com.calverex.smart.interior.api.IThingBlePlugin;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.api.IThingMqttPlugin;
import com.calverex.smart.interior.api.IThingUserListenerPlugin;
import com.calverex.smart.interior.callback.ILoginSuccessListener;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.interior.mqtt.IMqttServerStatusCallback;
import com.calverex.smart.sdk.ThingBaseSdk;
import com.calverex.smart.sdk.api.IDevExtendListener;
import com.calverex.smart.sdk.api.IDevListener;
import com.calverex.smart.sdk.api.IResultCallback;
import com.calverex.smart.sdk.bean.SigMeshBean;

import java.util.Map;
import java.util.Set;

/**
 * Registered as the IYuPlugin component; once init registers it on the SDK event bus, it also
 * receives foreground and network events.
 */
@Keep
@ThingComponentsService(IYuPlugin.class)
public class YuPlugin extends AbstractComponentService implements IYuPlugin, ForeGroundStatusEvent, NetWorkStatusEvent {

    /**
     * Null until getMqttChannel builds it, and null again after releaseMqttOnly. The device
     * listener reads this field directly, so it skips work while no channel exists instead of
     * creating one.
     */
    private IYuChannel mqtt;

    private final String TAG = "Yu_J_Plugin";

    /**
     * Passed to the channel constructor and cleared by release.
     */
    private String clientId;

    /**
     * Built on the first init in the main process and reused afterwards, so a later init registers
     * the same listener object again rather than a new one.
     */
    private IDevListener devListener;

    /**
     * Elapsed-realtime time of the last foreground resync. It is volatile so a write is visible to
     * whichever thread delivers the next foreground event.
     */
    private volatile long lastResetTimestamp;

    public YuPlugin() {
        // Starting the clock at construction means a foreground event within 30 seconds of
        // creation does not trigger a resync.
        lastResetTimestamp = SystemClock.elapsedRealtime();
    }

    /**
     * The sid is cached on first success. A later user change is picked up once release clears
     * the cache.
     */
    private String getClientId() {
        // If the user service is not registered, null is returned and nothing is cached, so the
        // next call tries again.
        if (clientId == null) {
            final IBaseUser user = PluginManager.service(IBaseUser.class);
            if (user != null) {
                clientId = user.getSid();
            }
        }
        return clientId;
    }

    @Override
    public void dependencies() {

    }

    @Override
    public void init(Application application) {
        // The Application argument is not used; init reads the application from ThingBaseSdk
        // instead.
        init();
    }

    public static IThingDevicePlugin getDevicePlugin() {
        return PluginManager.service(IThingDevicePlugin.class);
    }

    public static boolean isBleOnline(String devId) {
        IThingBlePlugin mThingBleApi = PluginManager.service(IThingBlePlugin.class);
        // Returns false when the BLE plugin is not registered.
        return mThingBleApi != null && mThingBleApi.getThingBleManager().isBleLocalOnline(devId);
    }

    public static boolean isDirectOnline(String devId) {
        // Direct reachability is judged by BLE local reachability alone.
        return isBleOnline(devId);
    }

    /**
     * Serializes the device's cached data-point map to JSON, for example a map of "1" to true
     * becomes {"1":true}. Returns null when the device has no cached bean or the bean has no map.
     */
    public static String getDps(String devId) {
        String dps = null;
        DeviceRespBean bean = getDevicePlugin().getDevListCacheManager().getDevRespBean(devId);
        if (bean != null) {
            Map<String, Object> dpsMap = bean.getDps();
            if (dpsMap != null) {
                dps = JSON.toJSONString(dpsMap);
            }
        }
        return dps;
    }

    @Override
    public void init() {
        L.i(TAG, "init func");
        Context app = ThingBaseSdk.getApplication();
        if (app == null) {
            L.i(TAG, "app not ready");
            return;
        }
        String s = ProcessUtils.getProcessName(app);
        // Only the process whose name equals the package name sets anything up. A null process
        // name takes the else branch and is only logged.
        if (s != null && TextUtils.equals(s, app.getPackageName())) {
            IThingUserListenerPlugin mThingUserListenerApi = PluginManager.service(IThingUserListenerPlugin.class);
            if (mThingUserListenerApi != null) {
                // Logout tears down the channel and forgets the sid, so the next user gets a new
                // channel.
                mThingUserListenerApi.registerLogoutListener(() -> {
                    L.d(TAG, "logout callback");
                    release();
                });
                mThingUserListenerApi.registerLoginSuccessListener(loginSuccessCallback);
            }
            // Registered here and again after each login, because the connection callback drives
            // subscribeAndSync on connect.
            registerMqttConnectCallback();
            if (devListener == null) {
                devListener = new IDevExtendListener() {
                    @Override
                    public void onAdded(String devId) {
                        if (!TextUtils.isEmpty(devId)) {
                            // Every added device goes into DeviceCache, but only Yu devices are
                            // subscribed, and only if a channel already exists.
                            DeviceCache.instance.addDevice(devId);
                            if (YuConfig.instance.isYuDevice(devId)) {
                                if (mqtt != null) {
                                    mqtt.subscribe(devId);
                                }
                            }
                        }
                    }

                    @Override
                    public void onDpUpdate(String devId, String dpStr, @Nullable Map<String, Long> timespanMap, int from) {
                        if (!TextUtils.isEmpty(devId)) {
                            YuConfig config = YuConfig.instance;
                            if (config.isYuDevice(devId)) {
                                // Only reports with from equal to 1 are forwarded, which the log
                                // calls local; data points from any other source are dropped here.
                                if (from != 1) {
                                    L.d(TAG, "from = " + from + ", not from local, do not report the dps.");
                                    return;
                                }
                                if (mqtt == null) {
                                    L.d(TAG, "mqtt is null, do not report the dps.");
                                    return;
                                }
                                // Data points are sent over the channel only while the device is
                                // reachable directly over BLE.
                                if (config.isYuDevice(devId) && isDirectOnline(devId)) {
                                    P2PLogMapper.logInfo("report dps over yu channel:", devId, " dps:", dpStr, TAG);
                                    mqtt.reportDps(devId, dpStr, timespanMap);
                                }
                            }
                        }
                    }

                    @Override
                    public void onRemoved(String devId) {
                        if (!TextUtils.isEmpty(devId)) {
                            DeviceCache.instance.removeDevice(devId);
                            if (YuConfig.instance.isYuDevice(devId)) {
                                if (mqtt != null) {
                                    // A removed Yu device is reported offline with no data points.
                                    mqtt.onlineStatusChanged(devId, false, null);
                                }
                            }
                        }
                    }

                    @Override
                    public void onStatusChanged(String devId, boolean online, int from) {
                        if (!TextUtils.isEmpty(devId) && YuConfig.instance.isYuDevice(devId)) {
                            L.d(TAG, "onStatusChanged: " + devId + " " + online + " " + from);
                            if (mqtt == null) {
                                return;
                            }
                            // For a local report, coming online makes the channel drop the Yu
                            // path, add the device as local, and then announce it online with the
                            // current cached data points; going offline sends offline with null.
                            if (from == 1) {
                                if (online) {
                                    mqtt.offlineYuAndAddLocalDevice(devId);
                                    mqtt.onlineStatusChanged(devId, true, getDps(devId));
                                } else {
                                    mqtt.onlineStatusChanged(devId, false, null);
                                }
                                return;
                            }
                            // not a local report: reconcile with the direct (BLE) connection state
                            if (!isDirectOnline(devId)) {
                                // With BLE down the local entry is removed rather than reported
                                // offline.
                                mqtt.removeLocal(devId);
                                return;
                            }
                            // Acts only when the channel does not already list the device as local
                            // online, so repeated non-local events do not resend the online
                            // announcement.
                            if (!mqtt.isLocalOnline(devId)) {
                                mqtt.offlineYuAndAddLocalDevice(devId);
                                mqtt.onlineStatusChanged(devId, true, getDps(devId));
                            }
                        }
                    }
                };
            }
            // Registration repeats on each init in the main process, using the one devListener
            // instance.
            PluginManager.service(IThingDevicePlugin.class).getEventCenter().registerGlobalDevListener(devListener);
            // Event-bus registration is what delivers the two onEvent methods below.
            ThingSmartSdk.getEventBus().register(this);

            L.i(TAG, "init success");
        } else {
            L.i(TAG, "process not match " + s + "," + app.getPackageName());
        }
    }

    @Override
    public void setEnabledPid(String set) {
        P2PLogMapper.logDebug("setEnabledPid: ", set, TAG);
        YuConfig.instance.enableProduct(set);
    }

    @Override
    public void enableBusiness() {
        YuConfig.instance.setBusinessEnabled(true);
    }

    @Override
    public void globalEnable(boolean enable) {
        YuConfig.instance.setGlobalEnabled(enable);
    }

    @Override
    public void syncYuDevice(String devId) {
        L.i(TAG, "syncDevice: " + devId);
        // With no Yu product the channel is null and the call does nothing. Otherwise the device
        // is subscribed only if it is not already subscribed, and then always synced.
        IYuChannel mqttChannel = getMqttChannel();
        if (mqttChannel != null) {
            if (!mqttChannel.isSubscribed(devId)) {
                mqttChannel.subscribe(devId);
            }
            mqttChannel.sync(devId);
        }
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void saveYuDeviceState(final String deviceId, final int state, final IResultCallback callback) {
        P2PLogMapper.logInfo("saveYuDeviceState: ", deviceId, TAG);
        // Products that YuConfig does not mark as user-intent fail at once with
        // CAN_NOT_SAVE_STATE, and no request is sent.
        if (!YuConfig.instance.isUserIntentDevice(deviceId)) {
            L.i(TAG, "saveYuDeviceState: not user intent device.");
            callback.onError("CAN_NOT_SAVE_STATE", "this product can't set Yu state.");
            return;
        }
        YuStateRequest req = new YuStateRequest();
        // On failure only the callback hears of it; the channel is touched only after the server
        // accepts the state.
        req.saveState(deviceId, state, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean bean, String apiName) {
                if (callback != null) {
                    callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean bean, String apiName) {
                // The Yu state is pushed over the channel on success whether or not a callback
                // was supplied.
                if (callback != null) {
                    callback.onSuccess();
                }
                IYuChannel mqttChannel = getMqttChannel();
                if (mqttChannel != null) {
                    mqttChannel.sendYuState(deviceId, state);
                }
            }
        });
    }

    private final ILoginSuccessListener loginSuccessCallback = new ILoginSuccessListener() {
        @Override
        public void loginSuccess() {
            L.d(TAG, "login success callback");
            registerMqttConnectCallback();
        }
    };

    private final IMqttServerStatusCallback mqttServerStatusCallback = new IMqttServerStatusCallback() {
        @Override
        public void onConnectError(String s, String s1) {
            L.w(TAG, "mqtt connect error: " + s + "," + s1);
            // Releases the channel's resources but leaves the same instance in mqtt, unlike
            // releaseMqttOnly, which also clears the field.
            if (getMqttChannel() != null) {
                getMqttChannel().release();
            }
        }

        @Override
        public void onConnectSuccess() {
            L.i(TAG, "mqtt onConnectSuccess");
            // When no Yu product is present, getMqttChannel returns null and the resulting
            // exception is absorbed by the catch, so the connect callback ends quietly.
            try {
                getMqttChannel().subscribeAndSync();
            } catch (Exception ignore) {
            }
        }
    };

    private void registerMqttConnectCallback() {
        // Does nothing if the MQTT plugin is not registered.
        IThingMqttPlugin service = PluginManager.service(IThingMqttPlugin.class);
        if (service != null) {
            service.getMqttServerInstance().registerMqttCallback(mqttServerStatusCallback);
        }
    }

    @Override
    public IYuChannel getMqttChannel() {
        // Checked on every call, so once no Yu product is present, even an already built channel
        // is not returned.
        if (!YuConfig.instance.isYuProductPresent()) {
            L.i(TAG, "no yu product, do not start yu channel.");
            return null;
        }
        if (mqtt == null) {
            // Uses the cached sid, which is null if no user service was available.
            mqtt = new YuMqttChannel(getClientId());
        }
        return mqtt;
    }

    @Override
    public boolean isYuOnline(String s) {
        // Reads the field once into a local, so a release that clears mqtt between the null check
        // and the call cannot cause a null dereference.
        IYuChannel mqtt = this.mqtt;
        return mqtt != null && mqtt.isYuOnline(s);
    }

    @Override
    public synchronized void release() {
        L.i(TAG, "to stop ");
        releaseMqttOnly();
        clientId = null;
    }

    @Override
    public void onEvent(ForeGroundStatusModel foreGroundStatusModel) {
        if (L.getLogStatus()) {
            L.d(TAG, "OnForeGroundChange: " + foreGroundStatusModel.isForeground());
        }
        if (foreGroundStatusModel.isForeground()) {
            long now = SystemClock.elapsedRealtime();
            // Foreground events within 30000 ms of the last reset are ignored. For example, with
            // the last reset at 100000 ms, an event at 120000 (a gap of 20000) is skipped. An
            // event at 135000 (a gap of 35000) resyncs and moves the mark to 135000. The mark
            // moves even when no channel exists.
            if (now - lastResetTimestamp < 30000) {
                L.d(TAG, "last reset time lower than 10 seconds.");
            } else {
                lastResetTimestamp = SystemClock.elapsedRealtime();
                IYuChannel mqttChannel = getMqttChannel();
                if (mqttChannel != null) {
                    mqttChannel.subscribeAndSync();
                }
            }
        }
    }

    private synchronized void releaseMqttOnly() {
        L.i(TAG, "to release mqtt ");
        if (mqtt != null) {
            // The channel is released before the field is cleared, so no caller gets a released
            // instance from the field afterwards.
            mqtt.release();
            mqtt = null;
        }
    }

    @Override
    public void onEvent(NetWorkStatusEventModel netWorkStatusEventModel) {
        // Network changes are only logged.
        if (L.getLogStatus()) {
            L.d(TAG, "OnNetChange: " + netWorkStatusEventModel.isAvailable());
        }
    }

    @Override
    public void queryOtherNodes(final String devId, IYuNodeQueryListener listener) {
        L.i(TAG, "queryOtherNodes");
        IYuChannel mqttChannel = getMqttChannel();
        if (mqttChannel != null) {
            mqttChannel.queryOtherNodes(devId, listener);
        }
    }

    @Override
    public void initYuChannelForBusiness(SpaceInfo info) {
        // A null info or an empty device list returns before any flag is set or any listener is
        // added.
        if (info == null || info.getDevIds().isEmpty()) {
            L.i(TAG, "initChannel: no mesh or devIds");
            return;
        }
        // The business and global flags are set in YuConfig before the mesh listener is added, so
        // they are already on when that listener fires.
        enableBusiness();
        globalEnable(true);
        registerMqttConnectCallback();
        // Each call passes a new listener that captures this info, so a non-empty supported set
        // later builds the channel with this info's mesh bean.
        YuConfig.instance.addMeshChangeListener(new YuConfig.MeshChangeListener() {
            @Override
            public void onMeshChanged(@NonNull Set<String> set) {
                if (set.isEmpty()) {
                    L.i(TAG, "onMeshChanged: no support device");
                } else {
                    L.i(TAG, "onMeshChanged: support " + set);
                    initYuChannel(info.getMeshBean(), set);
                }
            }
        });
    }

    @Override
    public void syncYu() {
        L.i(TAG, "syncYu");
        IYuChannel mqttChannel = getMqttChannel();
        if (mqttChannel != null) {
            mqttChannel.subscribeAndSync();
        }
    }

    @Override
    public void onMeshChanged(SigMeshBean bean) {
        // While the business flag is set, mesh changes arriving here are ignored and the business
        // path handles channel setup.
        if (YuConfig.instance.isBusinessFlag()) {
            L.i(TAG, "business flag is true, do not init channel.");
            return;
        }
        // A null bean does nothing.
        if (bean != null) {
            registerMqttConnectCallback();
            YuConfig.instance.addMeshChangeListener(new YuConfig.MeshChangeListener() {
                @Override
                public void onMeshChanged(@NonNull Set<String> set) {
                    if (set.isEmpty()) {
                        L.i(TAG, "onMeshChanged: no support device");
                    } else {
                        L.i(TAG, "onMeshChanged: support " + set);
                        initYuChannel(bean, set);
                    }
                }
            });
        }
    }

    @Override
    public void changeMesh() {
        // Only logs.
        L.i(TAG, "changeMesh");
    }

    /**
     * Stores the mesh bean and the device-to-mesh mapping in DeviceCache, then subscribes the mesh
     * together with its devices. For example, devices {d1,d2} on mesh m lead to subscribe(m,
     * {d1,d2,m}).
     */
    private void initYuChannel(SigMeshBean mesh, Set<String> devIds) {
        IYuChannel channel = getMqttChannel();
        if (channel != null) {
            DeviceCache instance = DeviceCache.instance;
            instance.saveMeshBean(mesh.getMeshId(), mesh);
            instance.saveMeshDevices(devIds, mesh.getMeshId());
            // The mesh id is added after saveMeshDevices has been called, and it goes into the set
            // that was passed in, not a copy.
            devIds.add(mesh.getMeshId());
            channel.subscribe(mesh.getMeshId(), devIds);
        }
    }
}
