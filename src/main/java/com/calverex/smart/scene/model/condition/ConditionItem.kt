/*
 * Describes one selectable scene condition by Int icon, name, hint and type plus a disable flag;
 * extend data and subIds are set afterwards.
 */
package com.calverex.smart.scene.model.condition

import com.calverex.smart.scene.model.ext.ExtendItem

/**
 * @description 添加条件
 */
data class ConditionItem(
    val conditionIcon: Int,
    val conditionName: Int,
    val conditionHint: Int,
    val type: Int,
    val disable: Boolean = false,

    ) {
    // entity type 与 ENTITY_ID
    var extendItem: ExtendItem? = null

    //转化类型  编辑用得上
    var subIds: String? = null

    /**
     * subIds is assigned after primary construction, so it is outside equals and copy.
     */
    constructor(
        conditionIcon: Int,
        conditionName: Int,
        conditionHint: Int,
        type: Int,
        disable: Boolean = false,
        subIds: String? = null
    ) : this(
        conditionIcon, conditionName, conditionHint,
        type, disable
    ) {
        this.subIds = subIds
    }

}
