/*
 * Reports a BLE file upload to transferListener under the shared devId. Each speed report is
 * stored in the shared FileTransfer.state, and the next progress event copies that value into its
 * status as the speed. On success, a Status.Success event with progress 100 is sent first, and
 * then UploadSuccessCoroutine is launched in scope. Failures with any code other than 16020 go to
 * the transfer error handler.
 */
package com.calverex.sdk.device.filetrans

import com.calverex.smart.android.ble.api.DataCustomChannelSpeedListener
import com.calverex.smart.android.common.utils.L
import com.calverex.smart.sdk.device.filetrans.FileInfoModel
import com.calverex.smart.sdk.device.filetrans.FileStatusInfo
import com.calverex.smart.sdk.device.filetrans.ReqType
import com.calverex.smart.sdk.device.filetrans.Status
import kotlinx.coroutines.launch

class FileUploadSpeedListener(val fileInfo: FileInfoModel, val filePath: String) : DataCustomChannelSpeedListener() {
    override fun onSpeed(rate: Int) {
        L.d(TAG, "sendBLE: speed: $rate")
        // FileTransfer.state holds only the most recent rate, so a progress event reports whatever
        // onSpeed stored last, or the field's earlier value if onSpeed has not run yet.
        FileTransfer.state = rate
    }

    override fun onProgress(progress: Int) {
        L.d(TAG, "sendBLE: progress: $progress, speed:${FileTransfer.state}")
        transferListener?.onFileTransfer(devId, FileStatusInfo().apply {
            status = Status.Working
            this.filePath = this@FileUploadSpeedListener.filePath
            fileId = fileInfo.fileId
            this.progress = progress
            fileSize = fileInfo.fileSize
            reqType = ReqType.PUT
            fileType = fileInfo.fileType
            speed = FileTransfer.state
        })
    }

    override fun onDataFinish(data: MutableMap<String, Any>?) {
        L.d(TAG, "sendBLE: onDataFinish")
    }

    override fun onSuccess(json: String) {
        L.i(TAG, "bleFileUpload success: ${fileInfo.fileId}")
        transferListener?.onFileTransfer(devId, FileStatusInfo().apply {
            this.status = Status.Success
            this.filePath = this@FileUploadSpeedListener.filePath
            this.fileId = fileInfo.fileId
            this.progress = 100
            this.fileSize = fileInfo.fileSize
            this.reqType = ReqType.PUT
            this.fileType = fileInfo.fileType
        })

        // The follow-up runs in a coroutine launched after the success event has been sent, so
        // onSuccess returns without waiting for it to finish.
        scope.launch {
            UploadSuccessCoroutine()
        }
    }

    override fun onFail(code: Int, msg: String) {
        L.d(TAG, "bleFileUpload failed: $code, $msg")
        // 16020 is not reported as a transfer error
        if (code != 16020)
            callHandleFileTransferError(fileInfo, "bleFileUpload failed: $code, $msg")
    }
}
