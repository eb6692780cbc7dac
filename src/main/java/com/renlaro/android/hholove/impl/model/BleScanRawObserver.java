/*
 * Keeps the latest raw BLE advertisement seen for each device, keyed by its upper-cased address.
 * cacheScanResult turns a ScanResult into an immutable RawScanSnapshot. The snapshot holds the hex
 * payload cut to MAX_HEX_LENGTH, a SHA-1 of the full payload, and text summaries of manufacturer
 * and service data. A newer result for an address replaces the older one. stopScan runs under the
 * class lock: it stops the platform scan, drops the scanner and callback, and empties both maps.
 * joinWithPipe and formatField build pipe-separated "key:value" text, and formatField cleans
 * values so they cannot break that layout.
 */
package com.renlaro.android.hholove.impl.model;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import app.mapper.ResultMapper;

import com.elvishew.xlog.XLog;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class BleScanRawObserver {

    /**
     * Counted in hex characters, so 512 characters keep the first 256 bytes. The limit applies to
     * the whole payload and separately to each manufacturer and service data entry.
     */
    private static final int MAX_HEX_LENGTH = 512;
    /**
     * Concurrent map, because cacheScanResult is not synchronized and writes entries while
     * stopScan may be clearing them under the class lock.
     */
    public static final ConcurrentHashMap<String, RawScanSnapshot> snapshotsByAddress = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, Boolean> seenAddresses = new ConcurrentHashMap<>();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * stopScan does nothing unless this is true. stopCount counts only the stops that got past
     * that check.
     */
    public static boolean scanning;
    public static ScanCallback scanCallback;
    public static BluetoothLeScanner scanner;
    public static int stopCount;

    public BleScanRawObserver() {
    }

    /**
     * Immutable capture of one advertisement. When the result had no scan record, advertiseFlags
     * is -1 and txPowerLevel is Integer.MIN_VALUE. payloadLength is the full byte count even when
     * payloadHex is clipped, and truncated marks that case.
     */
    public static class RawScanSnapshot {
        public final long timestampMs;
        public final int rssi;
        public final String name;
        public final String deviceName;
        public final int advertiseFlags;
        public final int txPowerLevel;
        public final int payloadLength;
        public final String payloadHash;
        public final String payloadHex;
        public final boolean truncated;
        public final String manufacturerData;
        public final String serviceData;

        public RawScanSnapshot(long timestampMs, int rssi, String name, String deviceName,
                               int advertiseFlags, int txPowerLevel, int payloadLength,
                               String payloadHash, String payloadHex, boolean truncated,
                               String manufacturerData, String serviceData) {
            this.timestampMs = timestampMs;
            this.rssi = rssi;
            this.name = name;
            this.deviceName = deviceName;
            this.advertiseFlags = advertiseFlags;
            this.txPowerLevel = txPowerLevel;
            this.payloadLength = payloadLength;
            this.payloadHash = payloadHash;
            this.payloadHex = payloadHex;
            this.truncated = truncated;
            this.manufacturerData = manufacturerData;
            this.serviceData = serviceData;
        }
    }

    /**
     * Puts '|' only between values: ("a","b") gives "a|b", one value gives no separator, and no
     * values give "". A null value is appended as the text "null".
     */
    public static String joinWithPipe(String... values) {
        StringBuilder builder = new StringBuilder();
        for (String value : values) {
            if (builder.length() > 0) {
                builder.append('|');
            }
            builder.append(value);
        }
        return builder.toString();
    }

    /**
     * A null value becomes empty. '|' becomes '/', and CR and LF become spaces, so a value cannot
     * split a pipe-joined record or a log line. For example, "a|b\n" becomes "a/b ".
     */
    public static String formatField(String key, String value) {
        return ResultMapper.builderOfTwo(key, ":").append(value == null ? "" : value.replace('|', '/').replace('\n', ' ').replace('\r', ' ')).toString();
    }

    /**
     * Writes two lowercase hex digits per byte. The mask with 0xFF turns signed bytes into 0..255,
     * so byte -1 gives v=255 and then "ff" rather than a negative index. Null or empty input gives
     * "".
     */
    public static String toHex(@Nullable byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        char[] hexChars = new char[bytes.length * 2];
        char[] hexArray = "0123456789abcdef".toCharArray();
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            hexChars[i * 2] = hexArray[v >>> 4];
            hexChars[i * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Needs a result with a device and a non-blank address, and silently skips anything else.
     * Trimming and Locale.US upper-casing make "aa:bb…" and "AA:BB…" share one key whatever the
     * device locale.
     */
    public static void cacheScanResult(ScanResult result) {
        if (result == null || result.getDevice() == null) {
            return;
        }

        String address = result.getDevice().getAddress();
        String addressKey = address == null ? "" : address.trim().toUpperCase(Locale.US);
        if (TextUtils.isEmpty(addressKey)) {
            return;
        }

        final BluetoothDevice device = result.getDevice();
        final ScanRecord record = result.getScanRecord();
        final byte[] bytes = record == null ? null : record.getBytes();
        // Time since boot, not wall-clock time. Snapshot ages can be compared even if the user
        // changes the clock, but the value is not a date.
        final long timestampMs = SystemClock.elapsedRealtime();
        final int rssi = result.getRssi();
        String name;
        // Any Throwable from getName, such as the SecurityException newer Android versions throw
        // without the Bluetooth connect permission, leaves the name empty instead of aborting the
        // cache write.
        try {
            name = safeSlice(device.getName(), "");
        } catch (Throwable ignored) {
            name = "";
        }
        final String deviceName = record == null ? "" : safeSlice(record.getDeviceName(), "");
        final int advertiseFlags = record == null ? -1 : record.getAdvertiseFlags();
        final int txPowerLevel = record == null ? Integer.MIN_VALUE : record.getTxPowerLevel();
        final int payloadLength = bytes == null ? 0 : bytes.length;
        // The hash covers every payload byte, so two payloads that differ only past the clipped
        // 256 bytes still get different hashes.
        final String payloadHash = bytes == null || bytes.length == 0 ? "" : sha1(bytes);
        final String payloadHex = toHex(bytes);
        final String clippedPayloadHex = clipHex(payloadHex);
        // Decided from the byte count. 300 bytes give 600 hex characters, which exceeds 512, so
        // truncated is true and 512 characters are kept. 256 bytes give exactly 512, so truncated
        // is false.
        final boolean truncated = bytes != null && bytes.length * 2 > MAX_HEX_LENGTH;
        final String manufacturerData = record == null ? "" : extractManufacturerData(record);
        final String serviceData = record == null ? "" : extractServiceData(record);

        // The put overwrites any earlier snapshot for the same address, so only the most recent
        // advertisement per device is kept.
        snapshotsByAddress.put(
                addressKey,
                new RawScanSnapshot(
                        timestampMs,
                        rssi,
                        name,
                        deviceName,
                        advertiseFlags,
                        txPowerLevel,
                        payloadLength,
                        payloadHash,
                        clippedPayloadHex,
                        truncated,
                        manufacturerData,
                        serviceData
                )
        );
    }

    /**
     * Only replaces null with the fallback. It never shortens the string.
     */
    private static String safeSlice(String value, String fallback) {
        return value == null ? fallback : value;
    }

    // Cuts hex dumps down to MAX_HEX_LENGTH characters.
    private static String clipHex(String hex) {
        // Cutting 512 characters, an even count, from a hex string of even length keeps whole
        // bytes.
        return hex.length() > MAX_HEX_LENGTH ? hex.substring(0, MAX_HEX_LENGTH) : hex;
    }

    /**
     * Returns 40 hex characters. Any failure getting or running the digest gives "" instead of
     * throwing.
     */
    private static String sha1(byte[] bytes) {
        try {
            return toHex(MessageDigest.getInstance("SHA-1").digest(bytes));
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Each entry is "companyId:length:hex", with the id as a decimal int, and entries are joined
     * by ','. Key 76 holding bytes 01 02 03 gives "76:3:010203". A null value gives "76:0:".
     */
    private static String extractManufacturerData(ScanRecord record) {
        SparseArray<byte[]> array = record.getManufacturerSpecificData();
        if (array == null || array.size() == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < array.size(); i++) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            int key = array.keyAt(i);
            byte[] value = array.valueAt(i);
            builder.append(key);
            builder.append(':');
            builder.append(value == null ? 0 : value.length);
            builder.append(':');
            builder.append(clipHex(toHex(value)));
        }
        return builder.toString();
    }

    /**
     * Service UUIDs come first, comma-joined. If service data exists, "|data=" follows with
     * "uuid:length:hex" entries in the map's iteration order. With no UUIDs but some data, the
     * result starts with "|data=".
     */
    private static String extractServiceData(ScanRecord record) {
        StringBuilder builder = new StringBuilder();
        if (record.getServiceUuids() != null) {
            for (ParcelUuid uuid : record.getServiceUuids()) {
                if (builder.length() > 0) {
                    builder.append(',');
                }
                builder.append(uuid);
            }
        }
        Set<Map.Entry<ParcelUuid, byte[]>> serviceData = record.getServiceData() == null ? null : record.getServiceData().entrySet();
        // With no service data the result is just the UUID list, possibly "".
        if (serviceData == null || serviceData.isEmpty()) {
            return builder.toString();
        }

        builder.append("|data=");
        boolean first = true;
        for (Map.Entry<ParcelUuid, byte[]> entry : serviceData) {
            if (!first) {
                builder.append(',');
            }
            byte[] bytes = entry.getValue();
            builder.append(entry.getKey());
            builder.append(':');
            builder.append(bytes == null ? 0 : bytes.length);
            builder.append(':');
            builder.append(clipHex(toHex(bytes)));
            first = false;
        }
        return builder.toString();
    }

    /**
     * Errors from the platform stopScan are only logged, so the flag, the references and both maps
     * are still reset. Clearing the maps keeps stale snapshots out of the next scan session.
     */
    public static synchronized void stopScan() {
        if (!scanning) {
            return;
        }
        stopCount++;
        try {
            if (scanner != null && scanCallback != null) {
                scanner.stopScan(scanCallback);
            }
        } catch (Throwable e) {
            XLog.w("BleScanRawObserver: stop failed %s", e.getMessage());
        }
        scanning = false;
        scanner = null;
        scanCallback = null;
        snapshotsByAddress.clear();
        seenAddresses.clear();
        XLog.i("BleScanRawObserver: stopped");
    }
}
