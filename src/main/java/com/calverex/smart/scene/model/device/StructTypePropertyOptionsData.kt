/*
 * Wraps a nullable list of selectable struct values with checked flags.
 */
package com.calverex.smart.scene.model.device

data class StructTypePropertyOptionsData(
    val propertyValues: List<StructTypeValueData>?
)
