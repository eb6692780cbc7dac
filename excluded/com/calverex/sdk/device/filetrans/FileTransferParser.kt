/*
 * Decodes framed device messages made of a 7-byte header (command byte, two version bytes, a
 * big-endian 4-byte body length) and a body, then picks a body parser by command code. parse is
 * the entry point and turns every failure into a ParseData whose command is -1 and whose data is a
 * message string, so callers must check both the command byte and the runtime type of data. Each
 * body parser reads its fields in order from a ByteBuffer and uses readString for text fields. No
 * state is kept between calls.
 */
package com.calverex.sdk.device.filetrans

import com.calverex.smart.android.common.utils.L
import com.calverex.smart.sdk.device.filetrans.APInfo
import com.calverex.smart.sdk.device.filetrans.CmdChannel
import com.calverex.smart.sdk.device.filetrans.DeviceCapabilities
import com.calverex.smart.sdk.device.filetrans.FileChannel
import com.calverex.smart.sdk.device.filetrans.FileInfoModel
import com.calverex.smart.sdk.device.filetrans.FileResponse
import java.nio.BufferUnderflowException
import java.nio.ByteBuffer
import java.nio.charset.Charset

object FileTransferParser {

    const val TAG = "FileTransferParser"

    @JvmField
    val UTF8: Charset = Charset.forName("UTF-8")

    /**
     * Data parsing result encapsulation class
     */
    data class ParseData(
        @JvmField val cmd: Byte,
        @JvmField val data: Any,
    ) {
        fun getCommand() = cmd
        fun getDataValue() = data
    }

    /**
     * Main parsing function
     * @param data Received raw byte array
     * @return Parsed business data object
     */
    fun parse(data: ByteArray): ParseData {
        try {
            if (data.size < 7) { // Base protocol header length
                L.e(TAG, "Invalid data length: ${data.size}")
                return ParseData((-1).toByte(), "Invalid data length")
            }

            // 1. Parse protocol header
            val byteArray = data
            // Masking with 0xFF keeps codes 0x80 and above positive, so 0x90 becomes 144 rather
            // than -112 and falls to the unknown branch.
            val dataCmd = byteArray[0].toInt() and 0xFF
            val dataVersion1 = byteArray[1]
            val dataVersion2 = byteArray[2]
            val dataLength = ByteBuffer.wrap(byteArray.copyOfRange(3, 7)).getInt()
            // The body must fit inside the array, and any bytes after it are ignored. With a
            // 20-byte array a length of 13 passes, while 14 throws and the catch below returns -1.
            if (dataLength < 0 || dataLength > byteArray.size - 7) {
                throw IllegalArgumentException("Invalid body length: $dataLength")
            }
            val bodyData = byteArray.copyOfRange(7, 7 + dataLength)

            // The version bytes are read but never used in dispatch. An unknown code keeps its own
            // command byte with a string payload, unlike errors, which report -1.
            return when (dataCmd) {
                0x10 -> ParseData(dataCmd.toByte(), parseCapabilities(bodyData))
                0x11 -> ParseData(dataCmd.toByte(), parseApInfo(bodyData))
                0x12,
                0x13,
                0x14,
                0x15 -> ParseData(dataCmd.toByte(), parseResponses(bodyData))

                0x02 -> ParseData(dataCmd.toByte(), parseFileInfoList(bodyData))

                else -> {
                    L.w(TAG, "Unknown command: $dataCmd")
                    ParseData(dataCmd.toByte(), "Unknown command")
                }
            }
        } catch (e: Exception) {
            L.e(TAG, "Error parsing data", e)
            return ParseData((-1).toByte(), "Error parsing data: ${e.message}")
        }
    }

    const val RESPONSE_RECORD_SIZE = 65

    /**
     * Parse response record array (for commands 0x12, 0x13, 0x14, 0x15)
     */
    fun parseResponses(byteArray: ByteArray): List<FileResponse> {
        val bos = ByteBuffer.wrap(byteArray)
        val responses = mutableListOf<FileResponse>()
        while (bos.remaining() >= RESPONSE_RECORD_SIZE) {
            val logLevel = bos.get()
            val info = readString(bos, 64)
            val codeAction = bos.get()
            responses.add(FileResponse(logLevel, info, codeAction))
        }
        return responses
    }

    /**
     * Parse capabilities data (for command 0x10)
     */
    fun parseCapabilities(data: ByteArray): DeviceCapabilities {
        // Bits 0 to 2 of the first byte select file channels and bits 0 to 2 of the second select
        // command channels. For example, a first byte of 0x05 yields HttpsPsk and Http.
        if (data.size != 2)  throw IllegalArgumentException("Invalid data length")

        val b1 = data[0].toInt()
        val channelList = mutableListOf<FileChannel>()
        if (b1 and 0x01 != 0) channelList.add(FileChannel.HttpsPsk)
        if ((b1 shr 1) and 0x01 != 0) channelList.add(FileChannel.Ble)
        if ((b1 shr 2) and 0x01 != 0) channelList.add(FileChannel.Http)

        val b2 = data[1].toInt()
        val cmdChannelList = mutableListOf<CmdChannel>()
        if (b2 and 0x01 != 0) cmdChannelList.add(CmdChannel.BLE)
        if ((b2 shr 1) and 0x01 != 0) cmdChannelList.add(CmdChannel.LAN)
        if ((b2 shr 2) and 0x01 != 0) cmdChannelList.add(CmdChannel.AP)

        return DeviceCapabilities(cmdChannelList, channelList)
    }

    /**
     * Parse AP info (for command 0x11)
     */
    fun parseApInfo(byteArray: ByteArray): APInfo {
        var bos = ByteBuffer.wrap(byteArray)
        // isEncrypted is true exactly when the first byte is zero.
        val isEncrypted = bos.get() == 0.toByte()
        // The SSID has a 4-byte length prefix, and readString throws if it is negative or longer
        // than what remains.
        val ssLen = bos.getInt()
        val ssId = readString(bos, ssLen)

        var ppLen = 0
        val securityMode = bos.get()
        // A password length field is present only when securityMode is non-zero, so with mode 0
        // nothing more is read.
        if (securityMode != 0.toByte()) {
            ppLen = bos.getInt()
        }

        val password = if (securityMode != 0.toByte() && ppLen > 0) {
            readString(bos, ppLen)
        } else {
            ""
        }
        return APInfo(isEncrypted, ssId, securityMode, password)
    }

    /**
     * Parse file info list (for command 0x02)
     */
    fun parseFileInfoList(byteArray: ByteArray): List<FileInfoModel> {
        var bos = ByteBuffer.wrap(byteArray)
        val list = mutableListOf<FileInfoModel>()
        // 86 is the sum of the fixed fields: 64 + 1 + 4 + 4 + 4 + 1 + 2 bytes, plus the 2-byte
        // extra length and the 4-byte signature length, so a record with empty extra info and
        // signature fills exactly 86.
        while (bos.remaining() >= 86) { // Minimum record size already includes part of variable-length fields
            val filename = readString(bos, 64)
            val fileType = bos.get()
            val size = bos.getInt().toLong()
            val lastChange = bos.getInt()
            val duration = bos.getInt()
            val versionAction = bos.get()
            val version = bos.getShort()

            // The length is a signed short, so a value of 32768 or more arrives negative and
            // readString throws.
            val extraLength = bos.getShort().toInt()
            val extraInfo = readString(bos, extraLength)

            val signatureLength = bos.getInt()
            // Any throw here reaches parse, which drops records already collected and returns -1.
            if (signatureLength < 0 || signatureLength > bos.remaining()) {
                throw BufferUnderflowException()
            }
            val signature = ByteArray(signatureLength)
            bos.get(signature)

            list.add(
                FileInfoModel(
                    filename, fileType, size, lastChange, duration,
                    versionAction, version, extraInfo, signature
                )
            )
        }
        return list
    }

    /**
     * Read string helper function
     * @param buffer ByteBuffer containing data
     * @param length Desired string length (byte length)
     * @return Cleaned string
     */
    fun readString(buffer: ByteBuffer, length: Int): String {
        // The length is checked before any bytes are consumed, so a failed read leaves the buffer
        // position where it was.
        if (length < 0 || length > buffer.remaining()) {
            throw BufferUnderflowException()
        }
        val bytes = ByteArray(length)
        buffer.get(bytes)
        var str = String(bytes, UTF8)
        // Remove leading and trailing characters up to and including space (also in the padded part)
        // In Java this is equivalent to trim()
        return str.trim { it <= ' ' }
    }
}
