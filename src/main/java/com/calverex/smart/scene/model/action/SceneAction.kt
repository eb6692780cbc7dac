package com.calverex.smart.scene.model.action

/**
 * An action of a scene.
 */
class SceneAction
