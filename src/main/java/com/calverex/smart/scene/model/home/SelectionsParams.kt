/*
 * Parameters that pick rooms and categories under one relation; toString renders them as a JSON
 * object.
 */
package com.calverex.smart.scene.model.home

import androidx.annotation.Keep
import java.util.Arrays
import org.json.JSONObject

@Keep
data class SelectionsParams(
    val relationId: Long,
    val roomIds: MutableList<String>,
    val categories: MutableList<String>,
    val needUnboundRoom: Boolean
) {
    override fun toString(): String {
        return JSONObject().apply {
            put("relationId", relationId)
            // Lists are stored as text such as "[a, b]", not as JSON arrays. An empty list gives
            // "[]".
            put("roomIds", Arrays.toString(roomIds.toTypedArray()))
            put("categories", Arrays.toString(categories.toTypedArray()))
            put("needUnboundRoom", needUnboundRoom)
        }.toString()
    }
}
