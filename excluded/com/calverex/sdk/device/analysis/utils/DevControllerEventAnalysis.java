/*
 * Tracks control and connection events per device id to flag two kinds of anomaly: the same
 * data-point payload published again and again from one source in a short window, and LAN
 * reconnects that follow a brief connection and a brief outage. recordPublishDpEvent feeds
 * dpsIntervalRecord, whose per-device DpsRecord is later read by repeatPublishDpsCheck.
 * monitorLanUnstable feeds devOnLine and devOffline, whose flagged times are later read by
 * checkLanUnstable. Both halves are switched on by flags in the buried config, and all times are
 * whole seconds. Helpers also query the MQTT plugin and start a Wi-Fi signal monitor.
 */
package com.calverex.sdk.device.analysis.utils;

import android.text.TextUtils;

import androidx.collection.ArraySet;

import com.renlaro.android.hholove.impl.P2PLogMapper;
import com.calverex.sdk.ble.core.blemesh.BleMeshLogger;
import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.device.BuriedConfigManager;
import com.calverex.sdk.device.DeviceManager;
import com.calverex.sdk.device.DpsRecord;
import com.calverex.sdk.device.WifiSignalMonitor;
import com.calverex.sdk.device.analysis.DpBuriedConfig;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.interior.api.IThingMqttPlugin;
import com.calverex.smart.interior.device.bean.CommunicationEnum;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.sdk.api.IDpEventAnalysis;
import com.calverex.smart.sdk.api.WifiSignalListener;
import com.calverex.smart.sdk.bean.DeviceBean;
import com.calverex.smart.sdk.enums.DPEventSrcEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public enum  DevControllerEventAnalysis implements IDpEventAnalysis {
    /**
     * Single shared instance, so the record maps below last as long as the process unless the
     * clear and reset methods empty them.
     */
    INSTANCE;
    private static final String TAG = "DP_EVENT_DevControllerEventAnalysis";

    /**
     * Last published payload, source, time and repeat count for each device id.
     */
    private Map<String, DpsRecord> mDpsRecordMap = new ConcurrentHashMap<>();
    /**
     * Time in seconds each device id last came online over LAN; a missing or zero entry means the
     * next online event only stores this value.
     */
    private Map<String, Long> mConnectRecordMap = new ConcurrentHashMap<>();
    /**
     * Time in seconds each device id last went offline over LAN.
     */
    private Map<String, Long> mDisconnectRecordMap = new ConcurrentHashMap<>();
    /**
     * For each device id, the times of reconnects that devOnLine judged abnormal; record keeps at
     * most four entries.
     */
    private Map<String, Set<Long>> mDevOnlineRecordMap = new ConcurrentHashMap<>();

    /**
     * Communication type codes in module order; null until setAvailableChannels runs with dps
     * checking enabled.
     */
    private List<Integer> orders;
    private DpBuriedConfig mDpBuriedConfig;


    /**
     * The config is read once here. If it is null, recordPublishDpEvent tries again, and until
     * then every check that needs the config returns early.
     */
    DevControllerEventAnalysis() {
        mDpBuriedConfig = BuriedConfigManager.getInstance().getConfig();
    }

    public List<Integer> availableChannels() {
        return orders;
    }

    public void setAvailableChannels(List<DeviceRespBean.CommunicationModuleT> modules) {
        if (mDpBuriedConfig == null || !mDpBuriedConfig.isCheckDps()) {
            return;
        }
        // Each call replaces the old list with a fresh one, and module types that
        // CommunicationEnum does not recognise are skipped rather than stored.
        orders = new ArrayList<>();
        for (DeviceRespBean.CommunicationModuleT module : modules) {
            final CommunicationEnum communicationEnum = CommunicationEnum.getEnum(module.getType());
            if (communicationEnum == null) {
                continue;
            }

            orders.add(communicationEnum.getType());
        }
    }

    /**
     * 局域网非正常上下线监控
     *
     * @param devId  devId
     * @param isIsOn true-上线，false-下线
     */
    public void monitorLanUnstable(String devId, boolean isIsOn) {
        // Any failure while recording is logged and swallowed, so a LAN state change never throws
        // to its caller.
        try {
            if (mDpBuriedConfig == null || !mDpBuriedConfig.isCheckLan()) {
                return;
            }

            if (TextUtils.isEmpty(devId)) {
                L.e(TAG, "recordOnOffline devId is empty. ");
                return;
            }

            if (isIsOn) {
                devOnLine(devId);
            } else {
                devOffline(devId);
            }
        } catch (Throwable e) {
            L.w(TAG, "monitorLanUnstable- " + e);
        }
    }

    /**
     * 检查局域网是否非正常上下线
     *
     * @param devId     devId
     * @param warnDelay 告警阈值（秒）
     * @return true-非正常上下线，false-正常
     */
    public boolean checkLanUnstable(String devId, long warnDelay) {
        if (mDpBuriedConfig == null || !mDpBuriedConfig.isCheckLan()) {
            return false;
        }

        Set<Long> devOnline = mDevOnlineRecordMap.get(devId);
        if (devOnline == null || devOnline.size() <= 0) {
            return false;
        }

        // True as soon as one abnormal reconnect is newer than warnDelay seconds before now: with
        // warnDelay 300 at time 10000, a reconnect flagged at 9800 counts and one at 9600 does
        // not.
        for (Long time : devOnline) {
            if (getCurrentTimestamp() - warnDelay < time) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void recordPublishDpEvent(String devId, DPEventSrcEnum dpsEventSrc, String dps) {
        if (TextUtils.isEmpty(devId) || TextUtils.isEmpty(dps) || dpsEventSrc == null) {
            L.w(TAG, "recordPublishDpEvent , there is an illegal parameter.");
            return;
        }

        // Any error here is dropped, so recording never disturbs the publish path.
        try {
            int dpsEventSource = dpsEventSrc.getEventSrc();
            L.i(TAG, "start recordPublishDpEvent- devId: " + devId + " src: " + dpsEventSource);

            // The raw payload goes to BuriedConfigManager before the local repeat tracking, and it
            // goes there even when dps checking is off.
            BuriedConfigManager.getInstance().recordDps(devId,dpsEventSource,dps);

            // Retries the config load the constructor may have missed, so dpsIntervalRecord and
            // the later checks can start working once the config exists.
            if (mDpBuriedConfig == null) {
                mDpBuriedConfig = BuriedConfigManager.getInstance().getConfig();
            }
            dpsIntervalRecord(devId, dpsEventSource, dps);
        } catch (Throwable t) {
            // do nothing.
        }
    }
    private WifiSignalMonitor mThingDeviceWifiSignalMonitor;

    public void checkWifiSignal(String devId, WifiSignalListener listener) {

        if (TextUtils.isEmpty(devId)) {
            L.e(TAG, "checkWifiSignal devId is empty. ");
            return;
        }

        // The monitor is built with the device id of the first call and then reused; later calls
        // only start it again with their new listener.
        if (null == mThingDeviceWifiSignalMonitor) {
            mThingDeviceWifiSignalMonitor = new WifiSignalMonitor(devId);
        }
        mThingDeviceWifiSignalMonitor.startMonitor(listener);
    }

    /**
     * 检查短时间内是否重复进行调用
     *
     * @param devId devId
     * @return true-重复调用; false-正常调用
     */
    public boolean repeatPublishDpsCheck(String devId) {
        if (mDpBuriedConfig == null || !mDpBuriedConfig.isCheckDps()) {
            return false;
        }

        if (TextUtils.isEmpty(devId)) {
            L.e(TAG, "repeatPublishDpsCheck devId is empty.");
            return false;
        }

        DpsRecord dpsRecord = mDpsRecordMap.get(devId);
        if (dpsRecord == null) {
            return false;
        }

        // The verdict comes from the record that dpsIntervalRecord keeps, so it reflects only the
        // most recent recordPublishDpEvent for this device.
        boolean result = dpsRecord.isRepeat();

        BleMeshLogger.logInfo("repeatPublishDpsCheck result: ",
                TAG, result
        );
        return result;
    }

    /**
     * 清除dps记录信息
     */
    public void clearDpsRecordCacheData() {
        mDpsRecordMap.clear();
    }

    /**
     * 重置局域网缓存
     */
    public void resetRecordCacheLan() {
        mConnectRecordMap.clear();
        mDisconnectRecordMap.clear();
        mDevOnlineRecordMap.clear();
    }

    /**
     * Reports false when no MQTT plugin is registered; otherwise it uses the connection state of
     * the plugin's server.
     */
    public boolean mqttIsRealConnect() {
        IThingMqttPlugin plugin = PluginManager.service(IThingMqttPlugin.class);
        if (plugin == null) {
            return false;
        }
        return plugin.getMqttServerInstance().isRealConnect();
    }

    public boolean isSubscribe(String devId) {
        if (!TextUtils.isEmpty(devId)) {
            final DeviceBean dev = DeviceManager.getInstance().getDev(devId);
            // A device whose communication id is set and differs from its own id is reported as
            // subscribed without asking MQTT.
            if (dev != null && !TextUtils.isEmpty(dev.getCommunicationId())
                    && !TextUtils.equals(dev.getCommunicationId(), dev.getDevId())) {
                return true;
            }
        }

        final IThingMqttPlugin plugin = PluginManager.service(IThingMqttPlugin.class);
        if (plugin == null) {
            return false;
        }
        // Otherwise the answer is whether the MQTT server holds a subscription to the device's
        // inbound topic, built by putting a fixed prefix before the device id.
        return plugin.getMqttServerInstance()
                .isSubscribe("smart/mb/in/" + devId);
    }

    /**
     * Updates the device's record for one publish; identical payloads repeated from one source
     * raise a mark that repeatPublishDpsCheck later reads.
     */
    private void dpsIntervalRecord(String devId, int dpsEventSource, String dps) {
        if (mDpBuriedConfig == null || !mDpBuriedConfig.isCheckDps()) {
            return;
        }

        DpsRecord dpsRecord = mDpsRecordMap.get(devId);
        if (dpsRecord == null) {
            L.d(TAG, "dpsIntervalRecord first control,devId " + devId + " dps: " + dps + " src: " + dpsEventSource);
            dpsRecord = new DpsRecord();
            dpsRecord.setDps(dps);
            dpsRecord.setTimestamp(getCurrentTimestamp());
            dpsRecord.setSrc(dpsEventSource);
            dpsRecord.setCount(0);
            mDpsRecordMap.put(devId, dpsRecord);
            return;
        }

        // A change of source starts a new count, so a device whose publishes alternate between
        // sources is never marked.
        if (dpsRecord.getSrc() != dpsEventSource) {
            L.d(TAG, "dpsIntervalRecord different sources " + devId + " dps: " + dps + " src: " + dpsEventSource);
            dpsRecord.setSrc(dpsEventSource);
            dpsRecord.setDps(dps);
            dpsRecord.setTimestamp(getCurrentTimestamp());
            dpsRecord.setCount(0);
            return;
        }

        if (dps.equals(dpsRecord.getDps())) {
            long dpsRepeatTime = mDpBuriedConfig.getR_i_time();
            long dpsRepeatCount = mDpBuriedConfig.getR_cnt();
            L.d(TAG, "dpsIntervalRecord Same source Same dps " + devId + " dps: " + dps + " src: " + dpsEventSource + " dpsRepeatTime: " + dpsRepeatTime);
            // Marks when this publish comes within r_i_time seconds of the previous identical one
            // and at least r_cnt repeats are already counted. With r_i_time 2 and r_cnt 3,
            // identical publishes at 100, 101, 102, 103 and 104 leave counts 0, 1, 2 and 3, then
            // the publish at 104 marks the record and resets the count.
            if (getCurrentTimestamp() - dpsRepeatTime < dpsRecord.getTimestamp() && dpsRecord.getCount() >= dpsRepeatCount) {
                L.i(TAG, "dpsIntervalRecord record mark .");
                dpsRecord.setMarked(true);
                dpsRecord.setCount(0);
            } else {
                // The count also grows when the gap exceeds r_i_time, because this branch only
                // skips the marking.
                dpsRecord.setCount(dpsRecord.getCount() + 1);
            }
            // The timestamp moves to this publish, so the window is measured from the previous
            // identical publish and not from the first one.
            dpsRecord.setDps(dps);
            dpsRecord.setTimestamp(getCurrentTimestamp());
            return;
        }

        // A new payload from the same source restarts the count from this publish.
        L.d(TAG, "dpsIntervalRecord Same source different dps " + devId + " dps: " + dps + " src: " + dpsEventSource);
        dpsRecord.setDps(dps);
        dpsRecord.setTimestamp(getCurrentTimestamp());
        dpsRecord.setCount(0);
    }


    /**
     * Handles each LAN online event. It flags the event when the previous connection lasted less
     * than l_a_time seconds and the outage since then lasted less than l_w_time seconds. With
     * l_a_time 60 and l_w_time 30, online at 1000, offline at 1020 and online again at 1030 gives
     * 20 and 10, so the reconnect is recorded.
     */
    private void devOnLine(String devId) {
        Long devConnectTime = mConnectRecordMap.get(devId);

        long currentTime = getCurrentTimestamp();
        if (devConnectTime == null || devConnectTime == 0L) {
            mConnectRecordMap.put(devId, currentTime);
            return;
        }

        Long devDisconnectTime = mDisconnectRecordMap.get(devId);
        // With no offline time stored, nothing is compared and the stored online time is left
        // unchanged.
        if (devDisconnectTime == null || devDisconnectTime == 0L) {
            P2PLogMapper.logInfo("No record of disconnection ", devId, TAG);
            return;
        }

        long lAbTime = devDisconnectTime - devConnectTime;
        long lWtime = getCurrentTimestamp() - devDisconnectTime;

        long lATime = mDpBuriedConfig.getL_a_time();
        long lWaitTime = mDpBuriedConfig.getL_w_time();

        if (lAbTime < lATime && lWtime < lWaitTime) {
            record(devId);
        }

        // This online time becomes the start of the connection that the next call measures.
        mConnectRecordMap.put(devId, currentTime);
    }

    private void devOffline(String devId) {
        mDisconnectRecordMap.put(devId, getCurrentTimestamp());
    }

    /**
     * Stores the times of abnormal reconnects for one device. A set larger than three loses its
     * smallest time before the new one is added, so at most four remain, and a second flag in the
     * same second adds nothing.
     */
    private void record(String devId) {
        Set<Long> devOnlineOfflineSet = mDevOnlineRecordMap.get(devId);
        if (devOnlineOfflineSet == null || devOnlineOfflineSet.isEmpty()) {
            devOnlineOfflineSet = new ArraySet<>();
        } else if (devOnlineOfflineSet.size() > 3) {
            // 超过上限时移除最早的一条
            devOnlineOfflineSet.remove(Collections.min(devOnlineOfflineSet));
        }
        devOnlineOfflineSet.add(getCurrentTimestamp());
        mDevOnlineRecordMap.put(devId, devOnlineOfflineSet);
    }

    /**
     * Whole seconds since the epoch, so every config interval here is compared in seconds.
     */
    private long getCurrentTimestamp() {
        return System.currentTimeMillis() / 1000;
    }
}
