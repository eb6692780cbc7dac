/*
 * Mutable data holder for an optional target, status and protocol, all defaulting to null.
 */
package com.calverex.smart.scene.execute.model

data class ExecuteActionInfoBean(
    var target: String? = null,
    var status: Int? = null,
    var protocol: String? = null,
)
