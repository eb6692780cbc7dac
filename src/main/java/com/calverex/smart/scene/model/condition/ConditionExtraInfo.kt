package com.calverex.smart.scene.model.condition

/**
 * Extra settings of a device condition.
 */
class ConditionExtraInfo
