/*
 * Waits 800 ms, then asks FileTransfer to process the next of its pending files.
 */
package com.calverex.sdk.device.filetrans

import kotlinx.coroutines.delay

class UploadStartDelay {

    suspend fun run() {
        delay(800L)
        FileTransfer.callProcessNextFile(
            FileTransfer.getInstance(),
            FileTransfer.getPendingFiles(),
        )
    }
}
