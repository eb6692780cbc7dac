/*
 * Immutable reply carrying a type byte, an id string and a code byte.
 */
package com.calverex.smart.sdk.device.filetrans

data class FileResponse(
    val type: Byte,
    val id: String,
    val code: Byte
)
