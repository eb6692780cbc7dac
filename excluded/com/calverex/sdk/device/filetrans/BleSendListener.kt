/*
 * Turns a BLE send-channel callback into a resumed coroutine: each outcome resumes the given
 * continuation with a Result. On failure the job is cancelled and an IOException carries the
 * message or code. On success the job is stored in FileTransfer.timeoutJobs under the device id.
 */
package com.calverex.sdk.device.filetrans

import com.calverex.sdk.ble.core.blemesh.BleMeshLogger
import com.calverex.smart.android.ble.api.OnBleSendChannelListener
import com.calverex.smart.android.common.utils.L
import java.io.IOException
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Job

class BleSendListener(
    private val deviceId: String,
    private val job: Job,
    private val continuation: CancellableContinuation<Result<Unit>>
) : OnBleSendChannelListener {
    override fun onFailure(code: Int, msg: String?) {
        BleMeshLogger.appendAndLogError(
            StringBuilder("BLE send failure for device ").append(deviceId).append(": code=").append(code)
                .append(", msg="),
            msg,
            "ThingFileTransfer"
        )
        job.cancel()
        // The isActive check stops a cancelled or already resumed continuation from being resumed
        // again, since a second resume throws IllegalStateException.
        if (continuation.isActive) {
            // A null msg falls back to the code, so code 3 gives "send error code: 3".
            continuation.resume(Result.failure(IOException(msg ?: "send error code: $code")))
        }
    }

    override fun onSuccess() {
        L.i("ThingFileTransfer", "BLE send success for device $deviceId")
        // put replaces any job already stored for this device.
        FileTransfer.timeoutJobs.put(deviceId, job)
        if (continuation.isActive) {
            continuation.resume(Result.success(Unit))
        }
    }
}
