/*
 * Forwards each ScanResult the platform reports, singly or in a batch, into BleScanRawObserver's
 * cache. A scan failure is logged locally and to SlsApi with its error code, and then the observer
 * is told to stop scanning.
 */
package com.renlaro.android.hholove.impl.model;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import com.elvishew.xlog.XLog;
import com.renlaro.android.sls.module.api.SlsApi;

import java.util.List;

class BleRawScanCallback extends ScanCallback {
   public BleRawScanCallback() {
   }

   @Override
   public final void onBatchScanResults(List<ScanResult> results) {
      // A null batch is ignored. Null entries inside a batch are dropped by cacheScanResult.
      if (results != null) {
         for (ScanResult result : results) {
            BleScanRawObserver.cacheScanResult(result);
         }
      }
   }

   @Override
   public final void onScanFailed(int errorCode) {
      XLog.w("BleScanRawObserver: scan failed errorCode=%d", errorCode);
      SlsApi.get()
         .sendLog("ble_scan_raw_observer_failed", String.valueOf(errorCode), null, null, null, null);
      BleScanRawObserver.stopScan();
   }

   @Override
   public final void onScanResult(int callbackType, ScanResult result) {
      BleScanRawObserver.cacheScanResult(result);
   }
}
