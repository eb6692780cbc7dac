/*
 * Forwards each BLE data packet received for a device, along with its device id, to FileTransfer's
 * static BLE-response handler.
 */
package com.calverex.sdk.device.filetrans;

import com.calverex.smart.android.ble.api.DeviceDataBean;
import com.calverex.smart.android.ble.api.OnBleToDeviceListener;

public final class BleDeviceReceiver implements OnBleToDeviceListener {
    @Override
    public final void onReceive(String devId, DeviceDataBean data) {
        FileTransfer.onBleResponse(devId, data);
    }

}
