/*
 * Cancellation handler for a BLE publish: it ignores the cause, logs, and cancels the timeout job
 * so its timer stops running.
 */
package com.calverex.sdk.device.filetrans

import com.renlaro.android.hholove.impl.P2PLogMapper
import kotlinx.coroutines.Job

class PublishCancelListener(
    private val deviceId: String,
    private val timeoutJob: Job,
) : Function1<Throwable?, Unit> {

    override fun invoke(cause: Throwable?) {
        P2PLogMapper.logDebug(
            "BLE send cancelled for device ",
            deviceId,
            "ThingFileTransfer",
        )
        timeoutJob.cancel()
    }
}
