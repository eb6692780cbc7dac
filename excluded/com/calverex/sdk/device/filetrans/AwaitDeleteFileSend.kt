/*
 * Sends a delete-file request to the device over the BLE transparent channel with an 8-second
 * limit. On failure it passes the delete-file mutex, callback map and codes 16012 and 16006 to the
 * shared BLE error handler. On success nothing is reported here.
 */
package com.calverex.sdk.device.filetrans

import com.calverex.smart.home.sdk.callback.IThingResultCallback
import com.calverex.smart.sdk.device.filetrans.FileResponse
import java.io.IOException

/**
 * 等待文件删除请求发送
 */
private suspend fun awaitDeleteFileSend(
    devId: String,
    data: ByteArray,
    resultCallback: IThingResultCallback<List<FileResponse>>
) {
    // isTimeout is true only for an IOException whose message is exactly "BLE send timeout"; any
    // other error counts as not a timeout.
    FileTransfer.callPublishTransparentData(
        FileTransfer.INSTANCE,
        devId,
        data,
        8_000L
    ).onFailure { error ->
        FileTransfer.callHandleBleError(
            FileTransfer.INSTANCE, devId,
            "16012",
            "16006",
            FileTransfer.cancelDelFileMutex,
            FileTransfer.delCallbackMap,
            resultCallback,
            isTimeout = error is IOException && error.message == "BLE send timeout"
        )
    }
}
