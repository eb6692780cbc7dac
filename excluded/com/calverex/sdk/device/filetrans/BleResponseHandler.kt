/*
 * Logs an incoming BLE response for a device, reads its first two bytes as a big-endian command
 * and, for command 0x8003, hands the remaining bytes and the device id to FileTransfer's response
 * dispatch.
 */
package com.calverex.sdk.device.filetrans

import com.calverex.smart.android.ble.api.DeviceDataBean
import com.calverex.smart.android.common.utils.L

class BleResponseHandler(
    private val deviceDataBean: DeviceDataBean?,
    private val deviceId: String,
) {

    suspend fun run() {
        val responseData = deviceDataBean ?: return
        L.d(
            "ThingFileTransfer",
            "Received BLE response for device $deviceId: ${responseData.data}",
        )

        // Data shorter than 2 bytes has no header and is ignored.
        if (responseData.data.size < 2) return
        val headerBytes = responseData.data.copyOfRange(0, 2)
        // Masking with 0xFF undoes sign extension: bytes 0x80, 0x03 give (128 shl 8) or 3 =
        // 0x8003, where unmasked -128 would make the result negative.
        val command = ((headerBytes[0].toInt() and 0xFF) shl 8) or (headerBytes[1].toInt() and 0xFF)
        // 0x8003 header marks a file transfer response
        if (command == 32771) {
            val payload = responseData.data
                .copyOfRange(2, responseData.data.size)
            FileTransfer.callDispatchResponse(
                FileTransfer.getInstance(),
                payload,
                deviceId,
            )
        }
    }
}
