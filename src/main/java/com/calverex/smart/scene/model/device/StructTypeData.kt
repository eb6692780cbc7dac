package com.calverex.smart.scene.model.device

/**
 * The struct-type properties of a device condition's datapoint.
 */
class StructTypeData
