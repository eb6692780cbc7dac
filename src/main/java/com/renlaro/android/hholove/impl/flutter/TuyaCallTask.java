/*
 * Acts as one callback for three jobs, and kind picks which one runs, while the three constructor
 * objects hold that job's captured values. For any kind other than 0 or 1, accept builds the
 * Flutter reply for a home refresh: the home id plus a device list filled by running a kind-0 task
 * over each device model of the home. Kind 0 turns one device model into JSON, taking the home
 * bean's copy of the device where allowed and merging privacy dps from the SDK data instance for
 * listed products. Kind 1 copies a snapshot file to a cover path, posts a first-frame event and
 * answers the Flutter result.
 */
package com.renlaro.android.hholove.impl.flutter;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.blankj.utilcode.util.ThreadUtils;
import com.elvishew.xlog.XLog;
import com.renlaro.android.hholove.impl.IDeviceModel;
import com.renlaro.android.hholove.impl.IHomeModel;
import com.renlaro.android.hholove.impl.P2PState;
import com.calverex.smart.home.sdk.ThingHomeSdk;
import com.calverex.smart.home.sdk.bean.HomeBean;
import com.calverex.smart.sdk.bean.DeviceBean;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both Consumer interfaces are implemented so one object can go to Stream.forEach or to an Rx
 * subscriber; accept casts its argument according to kind.
 */
public final class TuyaCallTask implements Consumer, io.reactivex.rxjava3.functions.Consumer {

    /**
     * 0 means per-device JSON, 1 means snapshot copy, and any other value means the home refresh
     * reply.
     */
    public final int kind;
    /**
     * A HomeBean for kind 0, a MethodChannel.Result for kind 1, otherwise an IHomeModel.
     */
    public final Object primary;
    /**
     * The refresh sequence for kind 0, the cover path for kind 1, otherwise the MethodCall.
     */
    public final Object secondary;
    /**
     * The output JSONArray for kind 0, the event key for kind 1, otherwise the
     * MethodChannel.Result.
     */
    public final Object tertiary;

    /**
     * The primary object comes before kind in the argument list, unlike the field order.
     */
    public TuyaCallTask(Object objectPrimary, int kind, Object objectSecondary, Object objectTertiary) {
        this.kind = kind;
        this.primary = objectPrimary;
        this.secondary = objectSecondary;
        this.tertiary = objectTertiary;
    }

    @Override
    public final void accept(Object obj) {
        // One try covers every branch so that a JSONException from JSONObject.put can be rethrown
        // unchecked, since this accept declares no checked exception.
        try {
            if (this.kind == 0) {
                HomeBean homeBean = (HomeBean) this.primary;
                String refreshSeq = (String) this.secondary;
                JSONArray devicesJsonArray = (JSONArray) this.tertiary;
                IDeviceModel deviceModel = (IDeviceModel) obj;

                DeviceBean device = deviceModel.getDevice();
                // 优先使用 home 中较新的设备数据，被排除的产品除外
                if (device != null) {
                    try {
                        // The swap below happens only when a product id is known, that id is not
                        // in freshBeanDisabledProductIds, and the home bean holds a device with
                        // the same devId.
                        DeviceBean freshDevice = TuyaPlugin.findDeviceById(homeBean, device.getDevId());
                        String productId = device.getProductId();
                        // If the model's device has no product id, the fresh copy's id is used for
                        // the exclusion check. If neither has one, the model's device is kept.
                        if (productId == null || productId.length() == 0) {
                            productId = freshDevice == null ? null : freshDevice.getProductId();
                        }
                        if (productId != null && productId.length() != 0
                                && !TuyaPlugin.freshBeanDisabledProductIds.contains(productId)
                                && freshDevice != null) {
                            device = freshDevice;
                        }
                    } catch (Throwable e) {
                        // A failure while choosing keeps the model's device and only logs a
                        // warning, so one bad lookup does not drop the device from the list.
                        XLog.w("HOME_REFRESH_FRESH_BEAN_DISABLED refresh_seq=" + refreshSeq + " reason=select_fresh_error devId=" + device.getDevId() + " error=" + e.getMessage());
                    }
                }

                if (device != null) {
                    List<String> privacyProductIds = TuyaPlugin.privacyProductIds;
                    DeviceBean dataInstanceDevice = null;
                    // For privacy products the data instance's copy is fetched as a second dps
                    // source, and both copies are logged under the same refresh sequence.
                    if (privacyProductIds.contains(device.getProductId())) {
                        String devId = device.getDevId();
                        TuyaPlugin.logPrivacyRefresh(refreshSeq, "android_home_model", device.getDps(), devId);
                        dataInstanceDevice = ThingHomeSdk.getDataInstance().getDeviceBean(device.getDevId());
                        if (dataInstanceDevice != null) {
                            TuyaPlugin.logPrivacyRefresh(refreshSeq, "android_data_instance", dataInstanceDevice.getDps(), dataInstanceDevice.getDevId());
                        }
                    }
                    HashMap<String, Object> refreshDps;
                    // The dps are copied so merging never writes into the bean's own map; null dps
                    // become an empty map.
                    if (device.getDps() == null) {
                        refreshDps = new HashMap<>();
                    } else {
                        refreshDps = new HashMap<>(device.getDps());
                    }
                    TuyaPlugin.MergePrivacyResult mergeResult;
                    if (privacyProductIds.contains(device.getProductId())
                            && dataInstanceDevice != null && dataInstanceDevice.getDps() != null) {
                        // 用 data instance 中的隐私相关 dp 合并
                        Map<String, Object> dataInstanceDps = dataInstanceDevice.getDps();
                        // The non-short-circuit | makes all four merges run. With ||, a true from
                        // the first key would skip the other three.
                        boolean changed = TuyaPlugin.mergePrivacyDp(refreshDps, dataInstanceDps, "140")
                                | TuyaPlugin.mergePrivacyDp(refreshDps, dataInstanceDps, "240")
                                | TuyaPlugin.mergePrivacyDp(refreshDps, dataInstanceDps, "134")
                                | TuyaPlugin.mergePrivacyDp(refreshDps, dataInstanceDps, "234");
                        mergeResult = new TuyaPlugin.MergePrivacyResult(refreshDps, changed);
                    } else {
                        // Products outside the privacy list, or a missing data-instance copy or
                        // dps, pass the copied dps through with changed false.
                        mergeResult = new TuyaPlugin.MergePrivacyResult(refreshDps, false);
                    }
                    if (mergeResult.changed) {
                        XLog.i("PRIVACY_REFRESH_FETCH refresh_seq=" + refreshSeq + " source=android_json_result devId=" + device.getDevId() + " privacy_dp_merged_from_data_instance=true");
                    }
                    JSONObject deviceJson = TuyaPlugin.toDeviceJson(device, mergeResult.mergedMap);
                    // The dps as written into the device JSON are read back into a map and logged,
                    // so the log shows the final merged values.
                    if (privacyProductIds.contains(device.getProductId())) {
                        JSONObject dpsJson = deviceJson.optJSONObject("dps");
                        HashMap<String, Object> resultJson = new HashMap<>();
                        if (dpsJson != null) {
                            Iterator<String> keys = dpsJson.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                resultJson.put(key, dpsJson.opt(key));
                            }
                        }
                        TuyaPlugin.logPrivacyRefresh(refreshSeq, "android_json_result", resultJson, device.getDevId());
                    }
                    // Appends to the array owned by the refresh branch, in the order the device
                    // models are visited.
                    devicesJsonArray.put(deviceJson);
                }
            } else if (this.kind == 1) {
                MethodChannel.Result result = (MethodChannel.Result) this.primary;
                String coverPath = (String) this.secondary;
                String eventKey = (String) this.tertiary;
                // A null path becomes empty, which fails the exists check and ends with "snapshot
                // file not ready".
                String snapshotPath = (String) obj;
                if (snapshotPath == null) {
                    snapshotPath = "";
                }
                File snapshotFile = new File(snapshotPath);
                // Only an existing, non-empty regular file counts as a snapshot.
                if (snapshotFile.exists() && !snapshotFile.isDirectory() && snapshotFile.length() > 0) {
                    File coverFile = new File(coverPath);
                    // A directory at the cover path is removed first because FileOutputStream
                    // cannot open a directory.
                    if (coverFile.exists() && coverFile.isDirectory()) {
                        P2PPlugin.deleteRecursively(coverFile);
                    }
                    // When the snapshot and the cover are the same file the copy is skipped, since
                    // opening the output would truncate the input before it was read.
                    if (!snapshotFile.getAbsolutePath().equals(coverFile.getAbsolutePath())) {
                        FileInputStream inputStream = null;
                        FileOutputStream outputStream = null;
                        try {
                            inputStream = new FileInputStream(snapshotFile);
                            outputStream = new FileOutputStream(coverFile);
                            // The file is copied in 8 KB chunks until read returns -1.
                            byte[] buffer = new byte[8192];
                            while (true) {
                                int read = inputStream.read(buffer);
                                if (read <= 0) {
                                    break;
                                }
                                outputStream.write(buffer, 0, read);
                            }
                        } catch (Exception e) {
                            // A failed copy answers with error 500 and returns. The finally still
                            // closes both streams, and errors from close are ignored.
                            result.error("500", "copy snapshot failed: " + e.getMessage(), null);
                            return;
                        } finally {
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (Exception ignored) {
                                }
                            }
                            if (outputStream != null) {
                                try {
                                    outputStream.close();
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }
                    // Success needs a non-empty cover file, checked after the copy or, when the
                    // paths match, on the snapshot itself.
                    if (coverFile.exists() && coverFile.length() > 0) {
                        HHOP2PChangeStreamHandler instance = HHOP2PChangeStreamHandler.getInstance();
                        P2PState p2PState = P2PState.FirstFrame;
                        XLog.d("sendEventWithPath  =======>>  " + p2PState.name() + " path=" + coverPath);
                        // The first-frame event carrying the key and cover path is handed to the
                        // UI thread, then the result succeeds with the cover path.
                        ThreadUtils.runOnUiThread(new androidx.camera.core.SendEventWithPathTask(5, instance, p2PState, eventKey, coverPath));
                        result.success(coverPath);
                        return;
                    }
                    result.error("500", "cover file not ready: " + coverPath, null);
                    return;
                }
                result.error("500", "snapshot file not ready: " + snapshotPath, null);
            } else {
                IHomeModel homeModel = (IHomeModel) this.primary;
                MethodCall methodCall = (MethodCall) this.secondary;
                MethodChannel.Result result = (MethodChannel.Result) this.tertiary;
                List<IDeviceModel> list = (List) obj;

                HomeBean homeBean = homeModel.getHome();
                JSONObject resultObject = new JSONObject();
                String refreshSeq = "";
                // refreshSeq comes from the call argument. When it is absent, null or empty, an
                // "android-" UUID is made so every log line of this refresh shares one id.
                if (methodCall.hasArgument("refreshSeq")) {
                    refreshSeq = methodCall.argument("refreshSeq");
                }
                if (refreshSeq == null || refreshSeq.isEmpty()) {
                    refreshSeq = "android-" + UUID.randomUUID();
                }
                resultObject.put("homeId", homeBean.getHomeId());
                JSONArray devicesJsonArray = new JSONArray();
                // Devices are read from homeModel.getDevices(); a null list is treated as empty
                // and gives an empty deviceList.
                List<IDeviceModel> deviceModels = (List) homeModel.getDevices();
                // Each device runs through a kind-0 task that shares this home bean, sequence and
                // array.
                Stream.of(deviceModels == null ? Collections.<IDeviceModel>emptyList() : deviceModels)
                        .forEach(new TuyaCallTask(homeBean, 0, refreshSeq, devicesJsonArray));
                // deviceList is stored as a JSON string inside the result object, not as a nested
                // array.
                resultObject.put("deviceList", devicesJsonArray.toString());
                result.success(resultObject);
            }
        } catch (JSONException e) {
            // The JSONException is thrown as is, without wrapping.
            throw sneakyThrow(e);
        }
    }

    // 以非受检方式抛出原异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the checked exception passes through. The
        // RuntimeException return type only lets callers write "throw".
        throw (T) thrown;
    }
}
