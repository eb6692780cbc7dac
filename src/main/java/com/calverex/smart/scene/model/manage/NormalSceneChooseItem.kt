/*
 * Describes one scene that can be picked from a list, with its type, status, look and checked
 * flag. toString sums it up as a JSON object.
 */
package com.calverex.smart.scene.model.manage

import com.calverex.smart.scene.model.action.SceneAction
import com.calverex.smart.scene.model.condition.SceneCondition
import com.calverex.smart.scene.model.constant.SceneStatusType
import com.calverex.smart.scene.model.constant.SceneType
import org.json.JSONObject

data class NormalSceneChooseItem(
    val sceneType: SceneType,
    val id: String,
    val name: String?,
    val isEnabled: Boolean,
    val conditions: List<SceneCondition>?,
    val actions: List<SceneAction>?,
    val sceneStatus: SceneStatusType,
    val displayColor: String?,
    val coverIcon: String?,
    val checked: Boolean
) {
    override fun toString(): String {
        return JSONObject().apply {
            // Enums are written by their constant name.
            put("sceneType", sceneType.name)
            put("id", id)
            // JSONObject.put with a null value removes the key, so a null name, color or icon is
            // left out.
            put("name", name)
            put("isEnabled", isEnabled)
            // Only counts are written, 0 when the list is null. For example, three conditions give
            // 3, not their contents.
            put("conditions", conditions?.size ?: 0)
            put("actions", actions?.size ?: 0)
            put("sceneStatus", sceneStatus.name)
            put("displayColor", displayColor)
            put("coverIcon", coverIcon)
            put("checked", checked)
        }.toString()
    }
}
