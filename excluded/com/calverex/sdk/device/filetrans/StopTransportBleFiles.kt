/*
 * Cancels BLE file transfers for a device. A snapshot of pendingFiles is taken and the list is
 * cleared, and each file in the snapshot is reported to transferListener as a failure with
 * progress 0. The cancel request is then sent over the transparent channel, and the device's reply
 * reaches resultCallback through the cancelCallbacks list, which is guarded by cancelMutex.
 */
package com.calverex.sdk.device.filetrans

import com.calverex.smart.android.common.utils.L
import com.calverex.smart.home.sdk.callback.IThingResultCallback
import com.calverex.smart.sdk.device.filetrans.FileResponse
import com.calverex.smart.sdk.device.filetrans.FileStatusInfo
import com.calverex.smart.sdk.device.filetrans.ReqType
import com.calverex.smart.sdk.device.filetrans.Status
import java.io.IOException

suspend fun stopTransportBleFiles(devId: String, data: ByteArray, resultCallback: IThingResultCallback<List<FileResponse>>) {
    // 1. 获取待处理的文件列表，并清空
    val fileList = pendingFiles.toList()
    // Taking the copy before clearing means the notification loop below walks a fixed list that
    // later changes to pendingFiles cannot affect.
    pendingFiles.clear()

    // 2. 通知所有待处理文件取消传输
    fileList.forEach { f ->
        transferListener?.onFileTransfer(devId, FileStatusInfo().apply {
            status = Status.Failure
            fileId = f.fileId
            fileSize = f.fileSize
            reqType = ReqType.PUT
            fileType = f.fileType
            progress = 0
        })
    }

    // The cancel result callback is registered before the request is sent, so a reply that
    // arrives quickly still finds it; a failed send removes it again.
    L.d(TAG, "stopTransportFiles: BLE channel, registerCallback.")
    callRegisterCallback(cancelCallbacks, cancelMutex, devId, resultCallback)

    // 3. 发送取消信息给设备
    val result = callPublishTransparentData(devId, data, 6000, false)
    result.onFailure { ex ->
        L.e(TAG, "stopTransportFiles: BLE channel exception, error: ${ex.message}")
        // The last argument is true only for an IOException whose message is exactly "BLE send
        // timeout".
        callHandleBleError(devId, "16012", "16006", cancelMutex, cancelCallbacks, resultCallback, ex is IOException && ex.message == "BLE send timeout")
    }

    L.i(TAG, "stopTransportFiles: BLE channel, cancelling remaining tasks.")
}
