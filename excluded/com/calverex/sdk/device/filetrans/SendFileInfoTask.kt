/*
 * Starts a file upload to the device whose id FileTransfer holds, not one passed to the task. If a
 * transfer listener is set, it is told the file has begun. The file-info bytes are then published
 * with an 8-second timeout, and the outcome decides between starting the upload and reporting a
 * transfer error.
 */
package com.calverex.sdk.device.filetrans

import com.renlaro.android.hholove.impl.P2PLogMapper
import com.calverex.smart.android.common.utils.L
import com.calverex.smart.sdk.device.filetrans.FileInfoModel
import com.calverex.smart.sdk.device.filetrans.FileStatusInfo
import com.calverex.smart.sdk.device.filetrans.ReqType
import com.calverex.smart.sdk.device.filetrans.Status

class SendFileInfoTask(
    private val fileInfo: FileInfoModel,
    private val data: ByteArray,
) {

    suspend fun run() {
        val thingFileTransfer = FileTransfer.getInstance()

        // The Begin event goes out before the send, so listeners see it even when the send later
        // fails; progress starts at 0 and filePath is left empty.
        FileTransfer.getTransferListener()?.apply {
            onFileTransfer(
                FileTransfer.getDevId(),
                FileStatusInfo().apply {
                    status = Status.Begin
                    fileId = fileInfo.fileId
                    progress = 0
                    fileSize = fileInfo.fileSize
                    reqType = ReqType.PUT
                    filePath = ""
                    fileType = fileInfo.fileType
                }
            )
        }

        L.i(
            "ThingFileTransfer",
            "Sending file info for device: fileId=${fileInfo.fileId}, fileSize=${fileInfo.fileSize}",
        )

        val ret: Result<Unit> =
            FileTransfer.callPublishTransparentData(
                thingFileTransfer,
                FileTransfer.getDevId(),
                data,
                8_000L
            )

        if (ret.isSuccess) {
            P2PLogMapper.logInfo(
                "[publishTransparentDataAsync] File info sent: ",
                fileInfo.fileId,
                "ThingFileTransfer"
            )
            FileTransfer.callStartFileUpload(thingFileTransfer, fileInfo)

        }
        // On success exceptionOrNull is null, so only one of the two branches ever runs.
        val throwable = ret.exceptionOrNull()
        if (throwable != null) {
            FileTransfer.callHandleFileTransferError(
                thingFileTransfer,
                fileInfo,
                "[publishTransparentDataAsync] File info send failed: " + throwable.message
            )
        }
    }
}
