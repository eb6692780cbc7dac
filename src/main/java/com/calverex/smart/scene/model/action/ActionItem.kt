/*
 * Holds one selectable scene action: Int icon and name values, a type string and a manual flag,
 * with extend data, disabled state and hint set afterwards.
 */
package com.calverex.smart.scene.model.action

import com.calverex.smart.scene.model.ext.ExtendItem

/**
 * @description 添加动作
 */
data class ActionItem(
    val actionIcon: Int,
    val actionName: Int,
    val actionType: String,
    val isManual: Boolean = false
) {


    // entity type 与 ENTITY_ID
    var extendItem: ExtendItem? = null

    /**
     * As a body property, it is left out of equals, hashCode and copy.
     */
    var disable: Boolean = false

    var actionHintTip: Int? = null

    constructor(
        actionIcon: Int,
        actionName: Int,
        actionType: String,
        isManual: Boolean = false,
        disable: Boolean = false
    ) : this(actionIcon, actionName, actionType, isManual) {
        this.disable = disable
    }

     /**
      * Delegates through the five-argument constructor, which sets disable first.
      */
     constructor(
        actionIcon: Int,
        actionName: Int,
        actionType: String,
        isManual: Boolean = false,
        disable: Boolean = false,
        actionHintTip : Int? = null
    ) : this(actionIcon, actionName, actionType, isManual, disable) {
        this.actionHintTip = actionHintTip
    }
}
