/*
 * Fails a pending BLE publish after timeoutMs by resuming its continuation with a failed Result
 * holding IOException("BLE send timeout").
 */
package com.calverex.sdk.device.filetrans

import com.renlaro.android.hholove.impl.P2PLogMapper
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.delay
import java.io.IOException
import kotlin.coroutines.resume

class PublishTimeoutWatcher(
    private val timeoutMs: Long,
    private val continuation: CancellableContinuation<Result<Unit>>,
    private val deviceId: String,
) {

    suspend fun run() {
        delay(timeoutMs)
        // Skips resuming when the send already finished or was cancelled, since a continuation can
        // be resumed only once.
        if (continuation.isActive) {
            P2PLogMapper.logError(
                "BLE send timeout for device ",
                deviceId,
                "ThingFileTransfer",
            )
            continuation.resume(Result.failure(IOException("BLE send timeout")))
        }
    }
}
