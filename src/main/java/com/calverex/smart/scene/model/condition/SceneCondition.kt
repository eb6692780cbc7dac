package com.calverex.smart.scene.model.condition

/**
 * A condition of a scene.
 */
class SceneCondition
