/*
 * Handles the device's reply to a file-ready request. A single response with code 0 sends the file
 * info to the device. Any other reply, or an error, goes to the transfer error handler.
 */
package com.calverex.sdk.device.filetrans

import com.calverex.smart.home.sdk.callback.IThingResultCallback
import com.calverex.smart.sdk.device.filetrans.FileInfoModel
import com.calverex.smart.sdk.device.filetrans.FileResponse

class FileReadyCallback(private val fileInfo: FileInfoModel) : IThingResultCallback<List<FileResponse>> {
    override fun onSuccess(data: List<FileResponse>) {
        // 检查文件是否准备好
        if (data.size == 1 && data[0].code == 0.toByte()) {
            // 发送文件信息给设备
            callSendFileInfoCommand(fileInfo)
        } else {
            // An empty list puts a null code in this message. Two or more responses also land
            // here, even when the first code is 0.
            callHandleFileTransferError(fileInfo, "[publishTransparentDataAsync] File ready failed: ${fileInfo.fileName}, code: ${data.getOrNull(0)?.code}")
        }
    }

    override fun onError(errorCode: String, errorMessage: String) {
        callHandleFileTransferError(fileInfo, "[publishTransparentDataAsync] File ready error: $errorCode, $errorMessage")
    }
}
