/*
 * Pairs a value key with its option text and checked state.
 */
package com.calverex.smart.scene.model.device

data class StructTypeValueData(
    val propertyValueKey: String,
    val propertyValueOption: String,
    val checked: Boolean
)
