/*
 * One member with nullable avatar and name, an id and checked state.
 */
package com.calverex.smart.scene.model.condition

data class LockDeviceMember(
    val memberAvatar: String?,
    val memberName: String?,
    val memberId: Long,
    val checked: Boolean,
)
