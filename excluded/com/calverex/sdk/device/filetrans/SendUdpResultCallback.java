/*
 * Turns a UDP send result into a file-transfer error report. The constructor fixes the device id,
 * the mode and the caller's callback, and onResult chooses which FileTransfer report method
 * receives them together with the source id and error code.
 */
package com.calverex.sdk.device.filetrans;

import com.calverex.smart.android.device.callback.SendUdpCallback;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;

public final class SendUdpResultCallback implements SendUdpCallback {
    public final String devId;

    public final IThingResultCallback callback;

    public final int transferMode;

    public SendUdpResultCallback(String devId, 
                          int transferMode, 
                          IThingResultCallback callback) {

        this.transferMode = transferMode;
        this.callback = callback;
        this.devId = devId;
    }

    @Override
    public final void onResult(long srcId, int errorCode) {
        // Mode 0 reports through the stop-transport path; any other mode value goes to the
        // delete-error report.
        switch (transferMode) {
            case 0: 
                FileTransfer.reportStopTransportError(callback, devId, srcId, errorCode);
                break;
            default: 
                FileTransfer.reportDeleteError(callback, devId, srcId, errorCode);
        }
    }

}
