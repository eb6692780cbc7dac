/*
 * Holds a success flag, a file path and an error message. toHashMap copies them into a new map on
 * each call, with null values kept as entries.
 */
package com.example.imagegallerysaver

import java.util.HashMap

public class SaveResultModel(@JvmField val success: Boolean, @JvmField val filePath: String?, errorMsg: String?) {
    @JvmField
    val errorMessage: String?
    fun toHashMap(): HashMap<String, Any?> {
        val hashMap = HashMap<String, Any?>()
        // The map key is isSuccess, not the property name success.
        hashMap["isSuccess"] = success
        hashMap["filePath"] = filePath
        hashMap["errorMessage"] = errorMessage
        return hashMap
    }

    init {
        errorMessage = errorMsg
    }
}
