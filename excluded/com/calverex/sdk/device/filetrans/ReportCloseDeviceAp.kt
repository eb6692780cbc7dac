/*
 * Reports the outcome of a close-device-AP send. It closes the transport in every case, then
 * treats errorCode 0 as success and any other value as error 16013.
 */
package com.calverex.sdk.device.filetrans

import com.calverex.smart.android.common.utils.L
import com.calverex.smart.home.sdk.callback.IThingResultCallback
import com.calverex.smart.sdk.device.filetrans.APInfo

/**
 * Reports closeDeviceAp send result to caller.
 */
private fun reportCloseDeviceAp(
    seq: Long,
    errorCode: Int,
    resultCallback: IThingResultCallback<APInfo>
) {
    // This warning is logged for every result, including errorCode 0.
    L.w("ThingFileTransfer", "send closeDeviceAp error: seq:$seq, errorCode:$errorCode")
    FileTransfer.callCloseTransport(FileTransfer.INSTANCE)
    if (errorCode != 0) {
        resultCallback.onError("16013", "errorCode: $errorCode")
    } else {
        L.i("ThingFileTransfer", "send closeDeviceAp success: seq:$seq")
        resultCallback.onSuccess(APInfo(true, "", 0x01.toByte()))
    }
}
