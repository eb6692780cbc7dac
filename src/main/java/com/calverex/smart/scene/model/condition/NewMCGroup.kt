package com.calverex.smart.scene.model.condition

/**
 * A multi-control group a device condition belongs to.
 */
class NewMCGroup
