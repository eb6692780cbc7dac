/*
 * Immutable request for count entries of one FileType, starting at offset.
 */
package com.calverex.smart.sdk.device.filetrans

data class FileRequest(
    val type: FileType,
    val offset: Int,
    val count: Int
)
