/*
 * Sends an AP-info request to a device over BLE. The result callback is registered with the
 * AP-info callbacks and mutex first. The data is then published with a 10-second timeout, and a
 * failed publish goes to the shared BLE error handler.
 */
package com.calverex.sdk.device.filetrans

import com.calverex.smart.home.sdk.callback.IThingResultCallback
import com.calverex.smart.sdk.device.filetrans.APInfo
import java.io.IOException

class OpenDeviceApTask(
    private val devId: String,
    private val resultCallback: IThingResultCallback<APInfo>,
    private val data: ByteArray,
) {

    suspend fun run() {
        val thingFileTransfer = FileTransfer.getInstance()

        FileTransfer.callRegisterCallback(
            thingFileTransfer,
            FileTransfer.getApInfoCallbacks(),
            FileTransfer.getApInfoMutex(),
            devId,
            resultCallback
        )

        val thingBleError: Result<Unit> =
            FileTransfer.callPublishTransparentData(thingFileTransfer, devId, data, 10_000L)

        if (thingBleError.isFailure) {
            val throwable = thingBleError.exceptionOrNull()
            // The timeout flag matches the IOException that PublishTimeoutWatcher resumes with, so
            // a timeout can be told apart from other send failures.
            FileTransfer.callHandleBleError(
                thingFileTransfer,
                devId,
                "16009",
                "16003",
                FileTransfer.getApInfoMutex(),
                FileTransfer.getApInfoCallbacks(),
                resultCallback,
                // true when the failure was the BLE send timeout
                throwable is IOException && throwable.message == "BLE send timeout"
            )
        }
    }
}
