/*
 * Shared callback for the device-adding flow that takes a different role per mode: an Observable
 * source that starts a BLE scan or a multi-mode activation, a mapper, a BLE scan result sink, and
 * a filter. Scanning first starts the raw scan held in static fields of BleScanRawObserver, then
 * asks the home SDK's BLE operator to scan with a mode-0 instance that forwards each found device
 * to the emitter. Found devices are looked up by address among raw scan snapshots and logged
 * through SlsApi, throttled per device.
 */
package com.renlaro.android.hholove.impl.model;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.annimon.stream.function.Predicate;
import com.blankj.utilcode.util.Utils;
import com.elvishew.xlog.XLog;
import com.renlaro.android.commonbase.exception.RxException;
import com.renlaro.android.commonbase.tuple.Tuple2;
import com.renlaro.android.hholove.impl.IDeviceModel;
import com.renlaro.android.hholove.impl.IHomeModel;
import com.renlaro.android.sls.module.api.SlsApi;
import com.calverex.smart.android.ble.api.BleScanResponse;
import com.calverex.smart.android.ble.api.LeScanSetting;
import com.calverex.smart.android.ble.api.ScanDeviceBean;
import com.calverex.smart.home.sdk.ThingHomeSdk;
import com.calverex.smart.home.sdk.bean.ConfigProductInfoBean;
import com.calverex.smart.sdk.bean.DeviceBean;
import com.calverex.smart.sdk.bean.MultiModeActivatorBean;

import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.functions.Function;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public final class AddDeviceDispatcher implements BleScanResponse, ObservableOnSubscribe, Function, Predicate {
    /**
     * Selects the branch in each interface method, and obj is cast to match it: 0 emitter, 1
     * LeScanSetting, 2 MultiModeActivatorBean, 3 IHomeModel, 4 ScanDeviceBean, 5 String id, 6 List
     * of models.
     */
    public final int mode;
    public final Object obj;

    public AddDeviceDispatcher(Object obj, int mode) {
        this.mode = mode;
        this.obj = obj;
    }

    /**
     * Fixes mode 2, so subscribe takes its default branch and starts activation for bean; the
     * model argument is not stored.
     */
    public AddDeviceDispatcher(AddDeviceModel model, MultiModeActivatorBean bean) {
        this.mode = 2;
        this.obj = bean;
    }

    @Override
    public void subscribe(ObservableEmitter emitter) {
        // Only mode 1 scans; every other mode treats obj as a MultiModeActivatorBean and starts
        // activation.
        switch (this.mode) {
            case 1:
                LeScanSetting setting = (LeScanSetting) this.obj;
                XLog.i("AddDeviceModel: startLeScan");
                Application application = Utils.getApp();
                // Both location permissions must be granted (0 is
                // PackageManager.PERMISSION_GRANTED). Otherwise the stream fails with RxException
                // and neither scan starts.
                if (ContextCompat.checkSelfPermission(application, "android.permission.ACCESS_FINE_LOCATION") == 0
                        && ContextCompat.checkSelfPermission(application,
                        "android.permission.ACCESS_COARSE_LOCATION") == 0) {
                    // Start the raw BLE scan observer if it is not running yet; it stops itself after 60 s.
                    synchronized (BleScanRawObserver.class) {
                        // Checking the scanning flag under the class lock stops a second
                        // subscriber from starting another raw scan. ScanTimeoutTask reads the
                        // same flag under the same lock.
                        if (!BleScanRawObserver.scanning) {
                            Context context = Utils.getApp();
                            if (context != null) {
                                // From API 31, BLE scanning needs BLUETOOTH_SCAN, while earlier
                                // versions need fine location. A failed check only skips the raw
                                // scan; the SDK scan below still starts.
                                if (Build.VERSION.SDK_INT >= 31
                                        ? ContextCompat.checkSelfPermission(context,
                                        "android.permission.BLUETOOTH_SCAN") == 0
                                        : ContextCompat.checkSelfPermission(context,
                                        "android.permission.ACCESS_FINE_LOCATION") == 0) {
                                    BluetoothManager systemService = (BluetoothManager) context.getSystemService("bluetooth");
                                    BluetoothAdapter adapter;
                                    if (systemService == null) {
                                        adapter = null;
                                    } else {
                                        adapter = systemService.getAdapter();
                                    }
                                    // A missing BluetoothManager or a disabled adapter skips the
                                    // raw scan and logs the reason to SlsApi.
                                    if (adapter != null && adapter.isEnabled()) {
                                        // The scanner is stored even when it is null, so the
                                        // static field reflects the adapter's current state.
                                        if ((BleScanRawObserver.scanner = adapter.getBluetoothLeScanner()) == null) {
                                            XLog.w("BleScanRawObserver: skip start, scanner unavailable");
                                            SlsApi.get()
                                                    .sendLog("ble_scan_raw_observer_skip", "scanner_unavailable",
                                                    null, null, null, null);
                                        } else {
                                            BleScanRawObserver.scanCallback = new BleRawScanCallback();
                                            try {
                                                // Scan mode 2 is ScanSettings.SCAN_MODE_LOW_LATENCY.
                                                ScanSettings settings = new ScanSettings.Builder().setScanMode(2)
                                                        .build();
                                                BleScanRawObserver.scanner.startScan(null, settings, BleScanRawObserver.scanCallback);
                                                // The flag is set only after startScan returns. If
                                                // startScan throws, scanning stays false and the
                                                // catch clears scanner and callback, so the next
                                                // subscribe tries again.
                                                BleScanRawObserver.scanning = true;
                                                // Each start increments stopCount and hands that
                                                // value to its timeout task. For example, a start
                                                // gives 3 and a restart gives 4, so the first task,
                                                // holding 3, later does nothing.
                                                int generation = ++BleScanRawObserver.stopCount;
                                                XLog.i("BleScanRawObserver: started durationMs=%d", 60000L);
                                                BleScanRawObserver.mainHandler.postDelayed(new ScanTimeoutTask(generation), 60000L);
                                            } catch (Throwable e) {
                                                XLog.w("BleScanRawObserver: start failed %s", e.getMessage());
                                                SlsApi.get()
                                                        .sendLog("ble_scan_raw_observer_failed", "start_exception",
                                                        e.getClass().getSimpleName(), e.getMessage(), null, null);
                                                BleScanRawObserver.scanner = null;
                                                BleScanRawObserver.scanCallback = null;
                                            }
                                        }
                                    } else {
                                        XLog.w("BleScanRawObserver: skip start, bluetooth disabled");
                                        SlsApi.get()
                                                .sendLog("ble_scan_raw_observer_skip", "bluetooth_disabled", null,
                                                null, null, null);
                                    }
                                } else {
                                    XLog.w("BleScanRawObserver: skip start, missing bluetooth scan permission");
                                    SlsApi.get()
                                            .sendLog("ble_scan_raw_observer_skip", "missing_permission", null, null,
                                            null, null);
                                }
                            }
                        }
                    }
                    // Disposing the subscription stops the raw scan through ScanCancellable. This
                    // is set even when this call skipped the raw scan or found it already running.
                    emitter.setCancellable(new ScanCancellable());
                    // The SDK scan reports each device to a mode-0 dispatcher that wraps this
                    // emitter, and its onResult logs and emits the device.
                    ThingHomeSdk.getBleOperator().startLeScan(setting, new AddDeviceDispatcher(emitter, 0));
                } else {
                    XLog.e("AddDeviceModel: startLeScan failed due to missing location permission.");
                    SlsApi.get().sendLog("PAIRING_ERROR", "startLeScan", "Missing location permission", null, null, null);
                    emitter.onError(new RxException("no permission"));
                }
                break;
            default:
                MultiModeActivatorBean bean = (MultiModeActivatorBean) this.obj;
                // MultiModeActivatorListener delivers the activation outcome to the emitter.
                ThingHomeSdk.getActivator().newMultiModeActivator().startActivator(bean, new MultiModeActivatorListener(emitter, bean));
        }

    }

    @Override
    public Object apply(Object value) {
        // Mode 3 turns a DeviceBean into the home's device stream, using the current list if that
        // stream errors, and maps every list to that same DeviceBean. Any other mode pairs the
        // stored ScanDeviceBean with the incoming ConfigProductInfoBean.
        switch (this.mode) {
            case 3:
                IHomeModel homeModel = (IHomeModel) this.obj;
                DeviceBean device = (DeviceBean) value;
                return homeModel.observeDevices().onErrorReturnItem(homeModel.getDevices()).map(new DeviceIdMatcher(device));
            default:
                ScanDeviceBean scanBean = (ScanDeviceBean) this.obj;
                ConfigProductInfoBean info = (ConfigProductInfoBean) value;
                Tuple2 tuple = new Tuple2<>(0);
                // Slot a holds the scan bean and slot b holds the product info, and they are
                // filled after construction.
                tuple.a = scanBean;
                tuple.b = info;
                return tuple;
        }
    }

    @Override
    public void onResult(ScanDeviceBean bean) {
        // Valid only for a mode-0 instance, where obj is the emitter. A null bean is dropped
        // without logging or emitting.
        ObservableEmitter emitter = (ObservableEmitter) this.obj;
        if (bean != null) {
            XLog.i("AddDeviceModel: Device found via BLE scan: productId=%s, name=%s, uuid=%s, id=%s, mac=%s, address=%s, flag=%s, configType=%s, deviceType=%d", bean.getProductId(), bean.getName(), bean.getUuid(), bean.getId(), bean.getMac(), bean.getAddress(), bean.getFlag(), bean.getConfigType(), bean.getDeviceType());
            // Joins six composeKey entries with "|" for the found-device log, which SlsApi
            // receives as a single detail string.
            StringBuilder details = new StringBuilder();
            details.append(AddDeviceModel.composeKey("name", bean.getName())).append("|");
            details.append(AddDeviceModel.composeKey("mac", bean.getMac())).append("|");
            details.append(AddDeviceModel.composeKey("address", bean.getAddress())).append("|");
            details.append(AddDeviceModel.composeKey("flag", String.valueOf(bean.getFlag()))).append("|");
            details.append(AddDeviceModel.composeKey("configType", String.valueOf(bean.getConfigType()))).append("|");
            details.append(AddDeviceModel.composeKey("deviceType", String.valueOf(bean.getDeviceType())));
            SlsApi.get().sendLog("add_device_found_device", bean.getProductId(), bean.getUuid(), bean.getId(), details.toString(), null);

            String productId = bean.getProductId();
            String uuid = bean.getUuid();
            String id = bean.getId();
            String address = bean.getAddress();
            String normalizedAddress;
            // The address is trimmed and upper-cased with Locale.US so the lookup key does not
            // depend on spacing, case or device locale. For example, " aa:bb " becomes "AA:BB".
            if (address == null) {
                normalizedAddress = "";
            } else {
                normalizedAddress = address.trim().toUpperCase(Locale.US);
            }
            // Devices with no address skip the raw-scan log but are still emitted below.
            if (!TextUtils.isEmpty(normalizedAddress)) {
                // The throttle key combines address, uuid and id, so one address reported with
                // different ids is throttled separately. For example, the key is "AA:BB|u1|d1",
                // and a null part becomes an empty string.
                String key = new StringBuilder().append(normalizedAddress).append("|").append(uuid == null ? "" : uuid)
                        .append("|").append(id != null ? id : "").toString();
                // elapsedRealtime is monotonic, so wall-clock changes cannot reset or extend the
                // 5-second window.
                long now = SystemClock.elapsedRealtime();
                ConcurrentHashMap lastLogTimes = BleScanRawObserver.seenAddresses;
                Long lastTime = (Long) lastLogTimes.get(key);
                // Report each device at most once every 5 seconds.
                if (lastTime == null || now - lastTime >= 5000L) {
                    // The timestamp is updated only when a log is sent. A device seen every 3 s
                    // therefore logs at 0 s, 6 s and 12 s.
                    lastLogTimes.put(key, now);
                    BleScanRawObserver.RawScanSnapshot snapshot = (BleScanRawObserver.RawScanSnapshot) BleScanRawObserver.snapshotsByAddress.get(normalizedAddress);
                    // No snapshot means the raw scanner has recorded nothing for this address, so
                    // only the address and rawMatch 0 are sent.
                    if (snapshot == null) {
                        String fields = BleScanRawObserver.joinWithPipe(BleScanRawObserver.formatField("address", normalizedAddress),
                                BleScanRawObserver.formatField("rawMatch", "0"));
                        XLog.i("BleScanRawObserver: no raw scan match for Tuya device pid=%s uuid=%s id=%s address=%s",
                                productId, uuid, id, normalizedAddress);
                        SlsApi.get().sendLog("ble_scan_raw_for_tuya_device", productId, uuid, id, fields, null);
                    } else {
                        // Age is clamped at 0, so a snapshot stamped after now never logs a
                        // negative age.
                        long age = Math.max(0L, now - snapshot.timestampMs);
                        String fields = BleScanRawObserver.joinWithPipe(
                                BleScanRawObserver.formatField("address", normalizedAddress),
                                BleScanRawObserver.formatField("rawMatch", "1"),
                                BleScanRawObserver.formatField("ageMs", String.valueOf(age)),
                                BleScanRawObserver.formatField("rssi", String.valueOf(snapshot.rssi)),
                                BleScanRawObserver.formatField("deviceName", snapshot.name),
                                BleScanRawObserver.formatField("recordName", snapshot.deviceName),
                                BleScanRawObserver.formatField("flags", String.valueOf(snapshot.advertiseFlags)),
                                BleScanRawObserver.formatField("txPower", String.valueOf(snapshot.txPowerLevel)),
                                BleScanRawObserver.formatField("rawLen", String.valueOf(snapshot.payloadLength)),
                                BleScanRawObserver.formatField("rawSha1", snapshot.payloadHash),
                                BleScanRawObserver.formatField("rawTruncated", snapshot.truncated ? "1" : "0"),
                                BleScanRawObserver.formatField("rawHex", snapshot.payloadHex),
                                BleScanRawObserver.formatField("manufacturer", snapshot.manufacturerData),
                                BleScanRawObserver.formatField("serviceUuids", snapshot.serviceData));
                        XLog.i("BleScanRawObserver: Tuya device raw scan pid=%s uuid=%s id=%s %s", productId, uuid, id, fields);
                        SlsApi.get().sendLog("ble_scan_raw_for_tuya_device", productId, uuid, id, fields, null);
                    }
                }
            }
            // The device is emitted on every result, whether or not the throttle allowed a log.
            emitter.onNext(bean);
        }

    }

    @Override
    public boolean test(Object value) {
        // Mode 5 matches a device model by id, ignoring case, and returns false when the stored id
        // is null. Any other mode keeps models missing from the stored list (by equals), which
        // HomeDeviceUpdater uses to find models to release.
        switch (this.mode) {
            case 5:
                String id = (String) this.obj;
                String deviceId = ((IDeviceModel) value).getId();
                return id != null && id.equalsIgnoreCase(deviceId);
            default:
                return !((List) this.obj).contains((DeviceModel) value);
        }
    }
}
