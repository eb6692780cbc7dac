package com.calverex.smart.sdk.device.filetrans

/**
 * The kind of file a [FileRequest] asks the device for.
 */
enum class FileType
