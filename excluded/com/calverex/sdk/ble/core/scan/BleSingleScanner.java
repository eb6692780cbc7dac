/*
 * Singleton that runs one BLE scan request through a shared scanner and turns scan hits into
 * parsed device beans for one caller-supplied listener. startScanWith stores the setting and
 * listener, sets the request duration from the setting's timeout, clears the repeat list and
 * registers the request. The request's callback then sends each found device through
 * dealWithDevice, which can drop repeats by a search id taken from the scan record, and parses and
 * reports only when the setting's scan types include SINGLE. stopScan drops the listener before
 * unregistering the same request, and start, cancel and stop events are passed on with a reason
 * string.
 */
package com.calverex.sdk.ble.core.scan;

import android.annotation.TargetApi;

import androidx.annotation.Keep;

import com.calverex.sdk.ble.core.BleProtocolInit;
import com.calverex.sdk.ble.core.bean.BLEScanDevBean;
import com.calverex.sdk.ble.utils.BLog;
import com.calverex.sdk.bluetooth.BleDeviceParser;
import com.calverex.sdk.bluetooth.BleSearchIdGenerator;
import com.calverex.sdk.blescan.FilterTypeEnum;
import com.calverex.sdk.blescan.LeScanResponse;
import com.calverex.sdk.blescan.ScanLeBean;
import com.calverex.sdk.blescan.ScanRequest;
import com.calverex.sdk.blescan.ThingBleScanner;
import com.calverex.smart.android.ble.api.LeScanSetting;
import com.calverex.smart.android.ble.api.ScanType;

import java.util.concurrent.CopyOnWriteArrayList;

@Keep
@TargetApi(18)
public final class BleSingleScanner {

    private static final String TAG = "";
    /**
     * Listener for the current scan; set to null by stopScan, so every callback checks it before
     * use.
     */
    private BlueScanResponse bleScanResponse;
    /**
     * Setting from the last startScanWith; dealWithDevice reads it without a null check, so
     * startScanWith must run before any device callback.
     */
    private LeScanSetting scanSetting;

    /**
     * Default scan duration of 30 000 ms; startScanWith replaces it with the setting's timeout.
     */
    private static final int TIME_OUT_SCAN = 30 * 1000;

    /**
     * Search ids already reported in the current scan when repeat filtering is on; emptied on
     * every start and stop.
     */
    private final CopyOnWriteArrayList<String> mAlwaysScanDevices = new CopyOnWriteArrayList<>();

    /**
     * One request object is built once and reused, so the same instance is passed to both
     * addScanRequest and removeScanRequest.
     */
    private final ScanRequest request = new ScanRequest.Builder()
            .setType(FilterTypeEnum.ADD)
            .setDuration(TIME_OUT_SCAN)
            .setTag("BleSingleScanner")
            .setResponse(new LeScanResponse() {
                @Override
                public void onDeviceFounded(ScanLeBean scanLeBean) {
                    dealWithDevice(scanLeBean);
                }

                @Override
                public void onScanCancel() {
                    BLog.i(TAG, "onScanCancel() called");
                    if (null != bleScanResponse) {
                        // The reason string tells a cancelled scan apart from the timeout-or-error
                        // case below.
                        bleScanResponse.onScanStop("SCAN_CANCEL");
                    }
                }

                @Override
                public void onScanStart() {
                    BLog.d(TAG, "onScanStart() called");
                    if (null != bleScanResponse) {
                        bleScanResponse.onScanStart();
                    }
                }

                @Override
                public void onScanStop() {
                    BLog.i(TAG, "onScanStop() called");
                    if (null != bleScanResponse) {
                        bleScanResponse.onScanStop("SCAN_TIMEOUT_OR_ERROR");
                    }
                }
            })
            .build();


    public static BleSingleScanner getInstance() {
        return SingletonHolder.getInstance();
    }

    public void startScanWith(LeScanSetting scanSetting, BlueScanResponse scanResponse) {
        this.scanSetting = scanSetting;
        this.bleScanResponse = scanResponse;
        // The duration takes whatever getTimeout returns in place of the 30 000 default.
        request.setDuration(scanSetting.getTimeout());
        // Cleared before the request is registered, so devices seen in an earlier scan are
        // reported again.
        mAlwaysScanDevices.clear();
        BLog.d(TAG, "startScanWith startScanWith: request = " + request);
        ThingBleScanner.newInstance(BleProtocolInit.getInstance().getContext()).addScanRequest(request);
    }

    public void stopScan() {
        // The listener is cleared first, so callbacks that arrive while the request is being
        // removed reach no one.
        bleScanResponse = null;
        mAlwaysScanDevices.clear();
        BLog.d(TAG, "stopScan");
        ThingBleScanner.newInstance(BleProtocolInit.getInstance().getContext()).removeScanRequest(request);
    }

    private void dealWithDevice(ScanLeBean scanLeBean) {
        // The class lock makes the contains-then-add in deviceNeedDeal and the report one step
        // across callback threads.
        synchronized (BleSingleScanner.class) {
            if (!deviceNeedDeal(scanLeBean)) {
                return;
            }

            // A device that passes the repeat check has its id recorded even when SINGLE is
            // absent, so it stays suppressed for the rest of the scan.
            if (containSingleBle()) {
                BLEScanDevBean scanDevBean = BleDeviceParser.parseScanResult(scanLeBean.name, scanLeBean.address, scanLeBean.rssi, scanLeBean.scanRecord);
                // A null parse result or a missing listener drops the device without any callback.
                if (scanDevBean != null && bleScanResponse != null) {
                    BLog.i(TAG, "onScanDeviceFound isShare = " + scanDevBean.isShare +
                            ", isBind = " + scanDevBean.isBind +
                            ",uuid = " + scanDevBean.devUuId +
                            ", type =" + scanDevBean.deviceType +
                            ", mac = " + scanDevBean.address);
                    bleScanResponse.onResult(scanDevBean);
                }
            }
        }
    }

    private boolean deviceNeedDeal(ScanLeBean scanLeBean) {
        // With repeat filtering off, every hit is reported and the id list is left untouched.
        if (!scanSetting.isRepeatFilter()) {
            return true;
        }

        String searchId = generateSearchResultId(scanLeBean.scanRecord);

        // With filtering on, a hit with no scan record gets a null id and is always dropped.
        if (searchId != null){
            if (!mAlwaysScanDevices.contains(searchId)) {
                mAlwaysScanDevices.add(searchId);
                return true;
            }
        }

        return false;
    }

    private String generateSearchResultId(byte[] rawData){
        return rawData != null ? BleSearchIdGenerator.generateId(rawData) : null;
    }

    /**
     * Linear search of the scan type list; an empty list gives false.
     */
    private boolean containSingleBle() {
        for (ScanType scanType : scanSetting.getScanTypeList()) {
            if (scanType == ScanType.SINGLE) {
                return true;
            }
        }

        return false;
    }

    /**
     * 单例
     */
    public static class SingletonHolder {
        /**
         * Created when the holder class is first loaded, which happens on the first getInstance
         * call.
         */
        public static final BleSingleScanner instance = new BleSingleScanner();

        public static BleSingleScanner getInstance() {
            return instance;
        }
    }

    private BleSingleScanner() {}


}
