/*
 * Pairs a scene action with an integer error code; marked deprecated.
 */
package com.calverex.smart.scene.model.device

import com.calverex.smart.scene.model.action.SceneAction

@Deprecated("用法过时，请勿使用！")
data class SceneZigbeeValidateDialogBean(
    val sceneAction: SceneAction,
    val errCode: Int
)
