/*
 * Caches product info fetched for multi-mode activation beans and later compares it with the
 * product id of an activated device, sending the result as an analytics event. getProductInfo
 * requests info for a bean unless the cache already holds an entry under its uuid, mac or address,
 * and on success stores one package under each key the bean has. checkPid looks the device up by
 * uuid, then by converted mac, and hands both to checkPidStat, which collects ids and names with
 * empty-string defaults, computes isPidEquals and logs the event. Both public entry points return
 * early once the clock passes a fixed cutoff. The concurrent map is shared by the request callback
 * and checkPid.
 */
package com.calverex.sdk.config.service.activator;

import android.text.TextUtils;

import com.renlaro.android.hholove.impl.P2PLogMapper;
import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.hardware.ConfigBusiness;
import com.calverex.smart.android.ble.api.ScanDeviceBean;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.device.utils.ThingBleUtil;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.home.sdk.bean.ConfigProductInfoBean;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.log.IThingLogPlugin;
import com.calverex.smart.sdk.bean.DeviceBean;
import com.calverex.smart.sdk.bean.MultiModeActivatorBean;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 校验扫描到的数据packet里面的信息跟配置接口的pid是否一致
 */
public enum MultiModeCheckPid {
    INSTANCE;
    private final ConfigBusiness configBusiness;

    /**
     * Keys mix converted macs, converted addresses and uuids; one package can sit under up to
     * three keys.
     */
    private final Map<String, MultiModeActivatorPackage> macProductInfo;

    /**
     * May be null; checkPidStat then sends no event and skips the summary log.
     */
    private final IThingLogPlugin mIThingLogPlugin;

    private static final String TAG = "Act_MultiModeCheckPid";

    MultiModeCheckPid() {
        this.configBusiness = new ConfigBusiness();
        this.macProductInfo = new ConcurrentHashMap<>();
        this.mIThingLogPlugin = PluginManager.service(IThingLogPlugin.class);
    }

    /**
     * 校验pid是否相同
     */
    private void checkPidStat(DeviceBean deviceBean, MultiModeActivatorPackage multiModeActivatorPackage) {

        // Start empty so that a missing bean leaves empty strings rather than gaps in the log and
        // event.
        String devId = "";
        String mac = "";
        String configPid = "";
        String configName = "";
        String uuid = "";

        if (deviceBean != null) {
            devId = deviceBean.devId;
            mac = deviceBean.getMac();
            configPid = deviceBean.getProductId();
            configName = deviceBean.getName();
            uuid = deviceBean.getUuid();
            P2PLogMapper.logInfo(new StringBuilder().append("checkPidStat, deviceBean is not null, devId:").append(devId)
                    .append(", mac:").append(mac).append(", configPid:").append(configPid)
                    .append(",configName:").append(configName)
                    .append(", uuid:"), uuid, TAG);
        } else {
            L.e(TAG, "checkPidStat, deviceBean is null");
        }

        String scanProductId = "";
        String scanProductName = "";
        String scanProductId2 = "";

        if (multiModeActivatorPackage != null) {
            L.i(TAG, "checkPidStat, multiModeActivatorPackage is not null");

            ConfigProductInfoBean configProductInfoBean = multiModeActivatorPackage.configProductInfo;
            if (configProductInfoBean != null) {
                scanProductId = configProductInfoBean.getProductId();
                scanProductName = configProductInfoBean.getName();
                P2PLogMapper.logInfo("checkPidStat, configProductInfoBean is not null, prePid:", scanProductId, ", preName:", scanProductName, TAG);
            } else {
                L.e(TAG, "checkPidStat, configProductInfoBean is null");
            }

            MultiModeActivatorBean multiModeActivatorBean = multiModeActivatorPackage.multiModeActivatorBean;
            if (multiModeActivatorBean != null) {

                ScanDeviceBean scanDeviceBean = multiModeActivatorBean.getScanDeviceBean();

                if (scanDeviceBean != null) {
                    scanProductId2 = scanDeviceBean.getProductId();
                }

                // Falls back to the bean's own productId when there is no scan bean or its id is
                // empty.
                if (TextUtils.isEmpty(scanProductId2)) {
                    scanProductId2 = multiModeActivatorBean.productId;
                }

                P2PLogMapper.logInfo("checkPidStat, multiModeActivatorBean is not null, scanProductId:", scanProductId2, TAG);


            } else {
                L.e(TAG, "checkPidStat, multiModeActivatorBean is null");
            }
        }

        // True only when both ids are non-empty and equal: "p1" and "p1" give true, while "" and
        // "" give false.
        boolean isPidEquals = false;

        if (!TextUtils.isEmpty(scanProductId) && !TextUtils.isEmpty(configPid)) {
            if (TextUtils.equals(scanProductId, configPid)) {
                isPidEquals = true;
            }
        }

        if (mIThingLogPlugin != null) {
            Map<String, Object> mapEvent = new HashMap<>();

            mapEvent.put("devId", devId);
            mapEvent.put("mac", mac);
            mapEvent.put("scanProductId", scanProductId2);
            mapEvent.put("uuid", uuid);
            mapEvent.put("prePid", scanProductId);
            mapEvent.put("preName", scanProductName);
            mapEvent.put("configPid", configPid);
            mapEvent.put("configName", configName);
            mapEvent.put("isPidEquals", isPidEquals);

            mIThingLogPlugin.event("thing_0a7pprozbmvlor3tcgyhtj7bm07tkklm", mapEvent);

            P2PLogMapper.logInfo(new StringBuilder().append("checkPidStat, \ndevId:").append(devId)
                    .append(", \nmac:").append(mac)
                    .append(", \nconfigPid:").append(configPid)
                    .append(",\nconfigName:").append(configName)
                    .append(",\nisPidEquals:").append(isPidEquals)
                    .append(",\nscanProductId:").append(scanProductId2)
                    .append(",\nuuid:").append(uuid)
                    .append(",\nprePid:").append(scanProductId)
                    .append(",\npreName :").append(scanProductName), "", TAG);
        }

    }

    /**
     * Prefers address over mac; "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF" and then
     * "aabbccddeeff". Returns an empty string for a null bean or when both fields are empty.
     */
    private String getMacAddress(MultiModeActivatorBean multiModeActivatorBean) {
        if (multiModeActivatorBean == null) {
            return "";
        }
        if (!TextUtils.isEmpty(multiModeActivatorBean.address)) {
            return toLowMacAddress(multiModeActivatorBean.address);
        } else if (!TextUtils.isEmpty(multiModeActivatorBean.mac)) {
            return toLowMacAddress(multiModeActivatorBean.mac);
        }
        return "";
    }

    /**
     * Needs a non-null string; both callers check for emptiness first.
     */
    public static String toLowMacAddress(String mac) {
        return mac.replace(":", "").toLowerCase();
    }

    /**
     * Tries the uuid key first, then the converted mac. Returns null for a null bean, an empty
     * cache or no matching key.
     */
    private MultiModeActivatorPackage getMultiModeActivatorPackageByDeviceBean(DeviceBean deviceBean) {
        if (deviceBean == null) {
            return null;
        }

        if (macProductInfo.isEmpty()) {
            return null;
        }

        String uuid = deviceBean.getUuid();
        if (!TextUtils.isEmpty(uuid)) {
            MultiModeActivatorPackage uuidResult = macProductInfo.get(uuid);
            if (uuidResult != null) {
                return uuidResult;
            }
        }

        String mac = deviceBean.getMac();
        if (TextUtils.isEmpty(mac)) {
            return null;
        }

        // Keys are stored after the same convertMac call, so the lookup must convert too.
        mac = ThingBleUtil.convertMac(mac);

        if (TextUtils.isEmpty(mac)) {
            return null;
        }

        return macProductInfo.get(mac);


    }

    /**
     * Uses the bean's uuid when present, else reads it from the device cache by devId. Returns
     * null when the device plugin is missing. The bean must be non-null.
     */
    private String getUuid(MultiModeActivatorBean multiModeActivatorBean) {
        if (!TextUtils.isEmpty(multiModeActivatorBean.uuid)) {
            return multiModeActivatorBean.uuid;
        }

        IThingDevicePlugin iThingDevicePlugin = PluginManager.service(IThingDevicePlugin.class);

        if (iThingDevicePlugin == null) {
            return null;
        }

        return iThingDevicePlugin.newThingDeviceDataCacheManager().getDev(multiModeActivatorBean.devId).getUuid();

    }

    /**
     * Pairs an activator bean with the product info fetched for it; both references are final.
     */
    public static class MultiModeActivatorPackage {
        public final MultiModeActivatorBean multiModeActivatorBean;

        public final ConfigProductInfoBean configProductInfo;

        public MultiModeActivatorPackage(MultiModeActivatorBean multiModeActivatorBean, ConfigProductInfoBean configProductInfoBean) {
            this.multiModeActivatorBean = multiModeActivatorBean;
            this.configProductInfo = configProductInfoBean;
        }

    }

    /**
     * True while the current millisecond clock is at or before a fixed timestamp; after that both
     * public entry points do nothing.
     */
    private boolean isNeedRequest() {
        long currentTimeMillis = System.currentTimeMillis();
        L.i(TAG, "isNeedRequest,currentTimeMillis:" + currentTimeMillis);
        return currentTimeMillis <= 1714492800000L;
    }

    /**
     * Stores the package under each non-empty key (mac, address, uuid); a later put with the same
     * key replaces the earlier package.
     */
    private void putMultiModeActivatorPackage(MultiModeActivatorPackage multiModeActivatorPackage) {

        if (multiModeActivatorPackage == null) {
            L.e(TAG, "putMultiModeActivatorPackage error, multiModeActivatorPackage is null. ");
            return;
        }

        MultiModeActivatorBean multiModeActivatorBean = multiModeActivatorPackage.multiModeActivatorBean;

        if (multiModeActivatorBean == null) {
            L.e(TAG, "putMultiModeActivatorPackage error, multiModeActivatorBean is null. ");
            return;
        }

        if (!TextUtils.isEmpty(multiModeActivatorBean.mac)) {
            String mac = ThingBleUtil.convertMac(multiModeActivatorBean.mac);
            P2PLogMapper.logInfo("putMultiModeActivatorPackage mac:", mac, TAG);
            macProductInfo.put(mac, multiModeActivatorPackage);
        }

        if (!TextUtils.isEmpty(multiModeActivatorBean.address)) {
            String address = ThingBleUtil.convertMac(multiModeActivatorBean.address);
            P2PLogMapper.logInfo("putMultiModeActivatorPackage address:", address, TAG);
            macProductInfo.put(address, multiModeActivatorPackage);
        }

        if (!TextUtils.isEmpty(getUuid(multiModeActivatorBean))) {
            String uuid = getUuid(multiModeActivatorBean);
            P2PLogMapper.logInfo("putMultiModeActivatorPackage uuid:", uuid, TAG);
            macProductInfo.put(uuid, multiModeActivatorPackage);
        }

    }

    public void checkPid(DeviceBean deviceBean) {
        if (!isNeedRequest()) {
            L.e(TAG, "The statute of limitations has expired！");
            return;
        }

        if (deviceBean == null) {
            return;
        }

        // The package may be null; checkPidStat still runs, with empty prePid and preName and
        // isPidEquals false.
        checkPidStat(deviceBean, getMultiModeActivatorPackageByDeviceBean(deviceBean));
    }


    public void getProductInfo(MultiModeActivatorBean multiModeActivatorBean) {
        if (multiModeActivatorBean == null) {
            return;
        }

        if (!isNeedRequest()) {
            return;
        }

        // Skips the request if any of the bean's keys is already cached, checking uuid, then mac,
        // then address.
        String uuid = getUuid(multiModeActivatorBean);
        if (!TextUtils.isEmpty(uuid) && macProductInfo.get(uuid) != null) {
            return;
        }

        if (macProductInfo.get(ThingBleUtil.convertMac(multiModeActivatorBean.mac)) != null) {
            return;
        }

        if (macProductInfo.get(ThingBleUtil.convertMac(multiModeActivatorBean.address)) != null) {
            return;
        }

        // Sends the bean's productId, its resolved uuid and its lowercase, colon-free address or
        // mac.
        configBusiness.requestProductInfo(multiModeActivatorBean.productId, getUuid(multiModeActivatorBean), getMacAddress(multiModeActivatorBean), new Business.ResultListener<ConfigProductInfoBean>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, ConfigProductInfoBean configProductInfoBean, String s) {
                // A failure is only logged and nothing is cached, so a later call for the same
                // bean requests again.
                L.i(TAG, "getProductInfo onFailure");
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, ConfigProductInfoBean configProductInfoBean, String s) {
                L.i(TAG, "getProductInfo onSuccess");
                putMultiModeActivatorPackage(new MultiModeActivatorPackage(multiModeActivatorBean, configProductInfoBean));
            }
        });
    }


}
