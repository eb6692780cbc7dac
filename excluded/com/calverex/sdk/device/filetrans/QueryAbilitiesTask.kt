/*
 * Queries a device's capabilities over BLE, following the same flow as the AP-info request. The
 * callback is registered in the capability callbacks under the capability mutex, and the data is
 * published with a 6-second timeout. On failure, the capability map, the mutex and a different
 * pair of codes go to the BLE error handler.
 */
package com.calverex.sdk.device.filetrans

import com.calverex.smart.home.sdk.callback.IThingResultCallback
import com.calverex.smart.sdk.device.filetrans.DeviceCapabilities
import java.io.IOException

class QueryAbilitiesTask(
    private val devId: String,
    private val resultCallback: IThingResultCallback<DeviceCapabilities>,
    private val data: ByteArray,
) {

    suspend fun run() {
        val thingFileTransfer = FileTransfer.getInstance()

        FileTransfer.callRegisterCallback(
            thingFileTransfer,
            FileTransfer.getCapabilityCallbacks(),
            FileTransfer.getCapabilityMutex(),
            devId,
            resultCallback
        )

        // The timeout is in milliseconds, and the publish returns a Result, so failures arrive as
        // values rather than as thrown exceptions.
        val thingBleError: Result<Unit> =
            FileTransfer.callPublishTransparentData(
                thingFileTransfer,
                devId,
                data,
                6_000L
            )

        if (thingBleError.isFailure) {
            val throwable = thingBleError.exceptionOrNull()
            FileTransfer.callHandleBleError(
                thingFileTransfer,
                devId,
                "16007",
                "16001",
                FileTransfer.getCapabilityMutex(),
                FileTransfer.getCapabilityCallbacks(),
                resultCallback,
                // true when the failure was the BLE send timeout
                throwable is IOException && throwable.message == "BLE send timeout"
            )
        }
    }
}
