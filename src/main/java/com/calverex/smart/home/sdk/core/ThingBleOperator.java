/*
 * Scans BLE advertisements with the system scanner, turns those carrying pairing service data into
 * ScanDeviceBean values through parse, and hands each new address to the caller's response once
 * per scan. Each startLeScan creates its own callback and records it in the shared scans map, next
 * to the scanner that started it. The timeout and stopLeScan both end a scan through stop, which
 * removes the entry first, so whichever comes second finds nothing to stop. A scan that fails to
 * start only loses its map entry; stopScan is not called for it.
 */
package com.calverex.smart.home.sdk.core;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import com.calverex.smart.android.ble.api.BleScanResponse;
import com.calverex.smart.android.ble.api.LeScanSetting;
import com.calverex.smart.android.ble.api.ScanDeviceBean;
import com.calverex.smart.android.common.utils.L;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Scans for devices in pairing mode over the phone's BLE. Such a device advertises service data
 * under UUID 0xA201: version (1), capability flags (bit 0: joins Wi-Fi), product id length, the
 * product id, then its uuid. Each device is reported once per scan; a scan stops after the
 * setting's timeout or at stopLeScan.
 */
@SuppressLint("MissingPermission")
public class ThingBleOperator {
    /**
     * The 16-bit UUID 0xA201 written out in the Bluetooth base UUID, so getServiceData matches
     * advertisements that carry it in short form.
     */
    public static final ParcelUuid PAIRING_SERVICE = ParcelUuid.fromString("0000a201-0000-1000-8000-00805f9b34fb");
    /**
     * Bit mask tested against the flags byte, data[1] of the service data.
     */
    public static final int FLAG_WIFI = 1;
    /**
     * Set only on beans whose flags have FLAG_WIFI; other beans keep ScanDeviceBean's own default
     * device type.
     */
    public static final int DEVICE_TYPE_BLE_WIFI = 301;
    private static final String TAG = "ThingBleOperator";

    private final Context context;
    /**
     * Timeout stops are posted to the main looper, so they run on the main thread whichever thread
     * called startLeScan.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Running scans, each callback mapped to the scanner it was started on; entries are removed
     * from the scan callback, the main-thread timeout and stopLeScan, hence a concurrent map.
     */
    private final Map<ScanCallback, BluetoothLeScanner> scans = new ConcurrentHashMap<>();

    public ThingBleOperator(Context context) {
        this.context = context;
    }

    public void startLeScan(LeScanSetting setting, BleScanResponse response) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        // A missing service, a missing adapter or an adapter that is off all leave scanner null.
        BluetoothLeScanner scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        // In that case response is never called; the failure shows only in the log.
        if (scanner == null) {
            L.e(TAG, "startLeScan: bluetooth is off");
            return;
        }
        // Addresses already reported by this scan; a new scan starts with an empty set, so the
        // same device is reported again.
        Set<String> reported = ConcurrentHashMap.newKeySet();
        ScanCallback callback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                ScanDeviceBean bean = parse(result);
                // add returns false for an address already in the set, so repeated advertisements
                // from one device give one onResult; non-pairing advertisements are null and never
                // enter the set.
                if (bean != null && reported.add(bean.getAddress())) {
                    response.onResult(bean);
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                L.e(TAG, "scan failed " + errorCode);
                // Dropping the entry keeps a later stop or stopLeScan from calling stopScan for a
                // scan that never started.
                scans.remove(this);
            }
        };
        // Put in the map before startScan, so the entry exists before any callback can remove it.
        scans.put(callback, scanner);
        // With no filter list every advertisement is delivered, and parse does all the filtering.
        scanner.startScan(null, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), callback);
        // The delay is setting.getTimeout() in milliseconds; the post fires even after stopLeScan,
        // and stop then finds no entry.
        mainHandler.postDelayed(() -> stop(callback), setting.getTimeout());
    }

    public void stopLeScan() {
        // Iterating the key set of a ConcurrentHashMap while stop removes entries from it does not
        // throw.
        for (ScanCallback callback : scans.keySet()) {
            stop(callback);
        }
    }

    private void stop(ScanCallback callback) {
        // remove returns null for a scan already stopped or failed, so each scan reaches stopScan
        // at most once through here.
        BluetoothLeScanner scanner = scans.remove(callback);
        if (scanner != null) {
            try {
                scanner.stopScan(callback);
            } catch (RuntimeException e) {
                L.e(TAG, "stopScan: " + e.getMessage());
            }
        }
    }

    /**
     * The device a pairing advertisement tells of, or null for any other advertisement.
     */
    static ScanDeviceBean parse(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        byte[] data = record == null ? null : record.getServiceData(PAIRING_SERVICE);
        // Accepts only version byte 1 with at least three header bytes and enough bytes for the
        // product id; the length byte is read unsigned (0 to 255). Example: {1, 1, 4,
        // 'a','b','c','d','x','y'} has length 9 ≥ 3 + 4, so it passes.
        if (data == null || data.length < 3 || data[0] != 1 || data.length < 3 + (data[2] & 0xFF)) {
            return null;
        }
        int pidLength = data[2] & 0xFF;
        ScanDeviceBean bean = new ScanDeviceBean();
        bean.setProductId(new String(data, 3, pidLength, StandardCharsets.UTF_8));
        // Everything after the product id is the uuid; in the example above that is "xy", and it
        // is empty when the data ends right after the product id.
        String uuid = new String(Arrays.copyOfRange(data, 3 + pidLength, data.length), StandardCharsets.UTF_8);
        bean.setUuid(uuid);
        bean.setId(uuid);
        bean.setName(record.getDeviceName());
        // The advertising address serves as both address and MAC.
        bean.setAddress(result.getDevice().getAddress());
        bean.setMac(result.getDevice().getAddress());
        bean.setFlag(data[1]);
        // Example: flags 0x03 has bit 0 set, so the bean gets the Wi-Fi config type and
        // DEVICE_TYPE_BLE_WIFI; flags 0x02 gives the single config type.
        if ((data[1] & FLAG_WIFI) != 0) {
            bean.setConfigType("config_type_wifi");
            bean.setDeviceType(DEVICE_TYPE_BLE_WIFI);
        } else {
            bean.setConfigType("config_type_single");
        }
        return bean;
    }
}
