/*
 * Plain value pairing an integer code with a message that may be null.
 */
package com.calverex.smart.sdk.device.filetrans

data class Error(
    val code : Int,
    val message: String?
)
