/*
 * Drives device pairing as Rx streams and turns the SDK's pause states into diagnostic data. A
 * lazily created singleton offers scanning and activation. Activation chains a token fetch, a
 * pairing bean, the activator flow and a home refresh, and each step starts only when the previous
 * one emits. Static helpers classify a raw config stage and status into canonical stage, domain,
 * reason and confidence, wrap that in a pause payload, and read bean properties by reflection;
 * none of them keeps state.
 */
package com.renlaro.android.hholove.impl.model;

import com.renlaro.android.commonbase.tuple.Tuple2;
import com.renlaro.android.hholove.impl.HomeApi;
import com.renlaro.android.hholove.impl.IHomeModel;
import com.calverex.smart.android.ble.api.LeScanSetting;
import com.calverex.smart.android.ble.api.ScanDeviceBean;
import com.calverex.smart.home.sdk.ThingHomeSdk;
import com.calverex.smart.home.sdk.bean.HomeBean;
import com.calverex.smart.sdk.bean.DeviceBean;

import io.reactivex.rxjava3.core.Observable;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class AddDeviceModel {

    /**
     * INSTANCE is built when getInstance first touches Holder, and class initialization ensures it
     * is created only once across threads.
     */
    public static class Holder {
        public static final AddDeviceModel INSTANCE = new AddDeviceModel();
    }

    public static AddDeviceModel getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Pairs not listed below keep unknown values with low confidence, and that includes -1 passed
     * for a missing stage or status.
     */
    public static JSONObject buildPauseEvidence(int rawStage, int rawStatus) {
        JSONObject evidence = new JSONObject();
        try {
            evidence.put("source", "app_sdk_pause");
            evidence.put("source_priority", 1);
            evidence.put("raw_config_stage", rawStage);
            evidence.put("raw_status", rawStatus);
            // Status 0 is ok at any stage, and stage 3 also accepts status 9. For example, (2,3)
            // is a failure, while (7,0) is ok yet has an unknown stage.
            String status = rawStatus == 0 || (rawStage == 3 && rawStatus == 9) ? "ok" : "failure";
            evidence.put("canonical_status", status);

            String canonicalStage = "unknown";
            String domain = "unknown";
            String reason = "unknown";
            String subReason = "unknown";
            String confidence = "low";

            if (rawStage == 0 && rawStatus == 0) {
                canonicalStage = "config_info";
                domain = "provision";
                reason = "config_info_ok";
                subReason = "config_info_ok";
                confidence = "high";
            } else if (rawStage == 0 && rawStatus == 1) {
                canonicalStage = "config_info";
                domain = "provision";
                reason = "config_info_error";
                subReason = reason;
                confidence = "high";
            } else if (rawStage == 1 && rawStatus == 0) {
                canonicalStage = "delegate_info";
                domain = "provision";
                reason = "delegate_info_ok";
                subReason = reason;
                confidence = "high";
            } else if (rawStage == 1 && rawStatus == 1) {
                canonicalStage = "delegate_info";
                domain = "provision";
                reason = "delegate_info_error";
                subReason = reason;
                confidence = "high";
            } else if (rawStage == 2 && rawStatus == 0) {
                canonicalStage = "wifi_connect";
                domain = "network";
                reason = "router_connected";
                subReason = reason;
                confidence = "high";
            } else if (rawStage == 2 && rawStatus == 1) {
                canonicalStage = "wifi_info";
                domain = "network";
                reason = "network_info_error";
                subReason = reason;
                confidence = "high";
            } else if (rawStage == 2 && rawStatus == 2) {
                canonicalStage = "wifi_scan";
                domain = "network";
                reason = "router_not_found";
                subReason = "ssid_not_found";
                confidence = "high";
            } else if (rawStage == 2 && rawStatus == 3) {
                canonicalStage = "wifi_auth";
                domain = "network";
                reason = "router_connect_failed";
                subReason = "wrong_password";
                confidence = "high";
            } else if (rawStage == 2 && rawStatus == 4) {
                // This is the only pair with medium confidence: the failure cause is not narrowed,
                // so the sub-reason stays unknown.
                canonicalStage = "wifi_connect";
                domain = "network";
                reason = "router_connect_failed";
                subReason = "unknown";
                confidence = "medium";
            } else if (rawStage == 2 && rawStatus == 5) {
                canonicalStage = "dhcp";
                domain = "network";
                reason = "dhcp_failed";
                subReason = "dhcp_failed";
                confidence = "high";
            } else if (rawStage == 3 && rawStatus == 9) {
                canonicalStage = "cloud_activate_api";
                domain = "cloud";
                reason = "activation_success";
                subReason = reason;
                confidence = "high";
            } else if (rawStage == 3 && rawStatus == 1) {
                canonicalStage = "cloud_activate_info";
                domain = "cloud";
                reason = "activation_info_error";
                subReason = reason;
                confidence = "high";
            } else if (rawStage == 3 && rawStatus == 6) {
                canonicalStage = "cloud_connect";
                domain = "cloud";
                reason = "cloud_connect_failed";
                subReason = reason;
                confidence = "high";
            } else if (rawStage == 3 && rawStatus == 7) {
                canonicalStage = "cloud_url";
                domain = "cloud";
                reason = "get_url_failed";
                subReason = reason;
                confidence = "high";
            } else if (rawStage == 3 && rawStatus == 8) {
                canonicalStage = "cloud_activate_api";
                domain = "cloud";
                reason = "activation_api_failed";
                subReason = reason;
                confidence = "high";
            }

            evidence.put("canonical_stage", canonicalStage);
            evidence.put("reason_domain", domain);
            evidence.put("reason", reason);
            evidence.put("sub_reason", subReason);
            evidence.put("confidence", confidence);
        } catch (Exception ignored) {
        }
        // If a put throws, the record is still returned with the keys added before it.
        return evidence;
    }

    /**
     * The raw pair appears twice in the inner state, once as config_stage and status and once as
     * raw_ keys. A null reason becomes unknown, while code is stored as given, even when null.
     */
    public static HashMap buildPauseStateMap(int rawStage, int rawStatus, String reason, String code) {
        HashMap pauseState = new HashMap();
        pauseState.put("config_stage", rawStage);
        pauseState.put("status", rawStatus);
        pauseState.put("raw_config_stage", rawStage);
        pauseState.put("raw_status", rawStatus);
        pauseState.put("reason", reason == null ? "unknown" : reason);
        pauseState.put("code", code);

        HashMap pauseData = new HashMap();
        pauseData.put("error_protocol", "tuya_netcfg_pause_v1");
        pauseData.put("pause_code", code);
        pauseData.put("raw_config_stage", rawStage);
        pauseData.put("raw_status", rawStatus);
        pauseData.put("pause_state", pauseState);

        JSONObject evidence = buildPauseEvidence(rawStage, rawStatus);
        HashMap evidenceMap = new HashMap();
        // Copying key by key with opt makes app_evidence a HashMap rather than a JSONObject,
        // matching the other nested map.
        Iterator keys = evidence.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            evidenceMap.put(key, evidence.opt(key));
        }
        pauseData.put("app_evidence", evidenceMap);
        return pauseData;
    }

    /**
     * A null target, or a property that none of the three lookups finds, yields null, so callers
     * check the type of the result.
     */
    public static Object readProperty(Object target, String name) {
        if (target == null) {
            return null;
        }
        // 依次尝试 getter、同名方法，最后直接读取声明字段
        String suffix = name.substring(0, 1).toUpperCase() + name.substring(1);
        String[] candidates = new String[]{"get" + suffix, name};
        for (String candidate : candidates) {
            try {
                // getMethod sees only public methods with no arguments. A failed lookup, or an
                // exception thrown by the method itself, moves on to the next candidate.
                return target.getClass().getMethod(candidate).invoke(target);
            } catch (Exception ignored) {
            }
        }
        try {
            // Only fields declared on the object's own class are found, not inherited ones.
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * A null prefix or suffix is written as the text null, e.g. ("dev", null) gives "dev:null".
     */
    public static String composeKey(String prefix, String suffix) {
        StringBuilder sb = new StringBuilder().append(prefix).append(':');
        sb.append(String.valueOf(suffix));
        return sb.toString();
    }

    /**
     * Scans for devices in pairing mode (the SDK scan and the raw scan, 60 s) and pairs each found
     * device with its product info from the cloud.
     */
    public Observable<Tuple2> scanDevice() {
        LeScanSetting setting = new LeScanSetting.Builder().setTimeout(60000L).build();
        // flatMap merges the streams for each device, so results for several found devices may
        // arrive in any order.
        return Observable.create(new AddDeviceDispatcher(setting, 1)).flatMap(new ActivatorFlowMapper(this, 1));
    }

    public void stopScan() {
        // Delegates to the static method, so instance and static callers stop the same two scans.
        stopBleScan();
    }

    /**
     * Pairs a scanned device into the current home: a token for the home, the device's pairing
     * bean, the multi-mode activator, then the home's device list is refreshed and the paired
     * device emitted.
     */
    public Observable<DeviceBean> activateDevice(ScanDeviceBean device, String ssid, String password, String provisionSessionId, String provisionDiagSecret) {
        // getHome must return a home here, or getHomeId throws before any stream is built.
        IHomeModel homeModel = HomeApi.getInstance().getHomeModel();
        HomeBean home = homeModel.getHome();
        // Observable.create runs its source again for every subscriber, so each subscription
        // fetches its own token.
        return Observable.create(new TokenFetcher(this, home.getHomeId()))
                .map(new ProvisionBeanBuilder(this, device, ssid, password, home, provisionSessionId, provisionDiagSecret))
                .flatMap(new ActivatorFlowMapper(this, 0))
                .flatMap(new AddDeviceDispatcher(homeModel, 3));
    }

    public void stopActivator(String uuid) {
        // A new multi-mode activator is created only to stop the run with this uuid.
        ThingHomeSdk.getActivator().newMultiModeActivator().stopActivator(uuid);
    }

    public static void stopBleScan() {
        // Both stops share one try: if stopping the raw scan throws, the SDK scan is not stopped
        // and the error is only printed.
        try {
            BleScanRawObserver.stopScan();
            ThingHomeSdk.getBleOperator().stopLeScan();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
