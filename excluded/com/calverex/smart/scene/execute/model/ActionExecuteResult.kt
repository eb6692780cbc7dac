package com.calverex.smart.scene.execute.model

import com.calverex.smart.scene.model.action.SceneAction
import com.calverex.smart.scene.model.constant.scenarioV2BatchControlTypeArray

/**
 * Result of an action execution. Use [executeStatus] and [action] to retrieve results.
 *
 * @param underDelay whether the action was executed under a delay.
 */
data class ActionExecuteResult(
    val underDelay: Boolean = false,
    /**
     * The executed action.
     */
    val action: SceneAction,
    /**
     * Execution result.
     */
    val executeStatus: ActionExecuteStatus
) {

    /**
     * The secondary constructor is the only way to set stretchIndex at construction; it is
     * declared outside the primary constructor, so equals, hashCode, copy and toString ignore it.
     */
    constructor(
        underDelay: Boolean = false,
        action: SceneAction,
        executeStatus: ActionExecuteStatus,
        stretchIndex: Int? = null
    ) : this(underDelay, action, executeStatus) {
        this.stretchIndex = stretchIndex
    }

    var stretchIndex: Int? = null

    /**
     * Null or negative means the result covers the whole action rather than one entry of its
     * relation group.
     */
    val isStretch: Boolean
        get() = stretchIndex != null && stretchIndex!! >= 0

    @Suppress("UNCHECKED_CAST")
    val deviceId: String?
        get() {
            var id: String? = null
            // stretched batch control: the entity id comes from the group entry at the stretch index
            if (scenarioV2BatchControlTypeArray.contains(action.actionExecutor) && isStretch) {
                id =
                    (action.relationGroup?.groups?.get(stretchIndex!!)?.get("entityId")) as? String
            } else {
                id = action.entityId
            }
            return id
        }

    private val spaceInstanceId: String?
        get() {
            var id: String? = null
            // stretched space batch control: the space instance id comes from the group entry at the stretch index
            if (action.actionExecutor == "spaceBatchControl") {
                if (isStretch) {
                    id = (action.relationGroup?.groups?.get(stretchIndex!!)?.get("spaceInstanceId"))
                            as? String
                }
            }
            return id
        }

    @Suppress("UNCHECKED_CAST")
    val funcMultipleDPName: String?
        get() {
            var id: String? = null
            // stretched batch control: the dp name comes from the group entry at the stretch index
            if (scenarioV2BatchControlTypeArray.contains(action.actionExecutor)) {
                if (isStretch) {
                    id = (action.relationGroup?.groups?.get(stretchIndex!!)?.get("dpName")) as? String
                }
            }
            return id
        }

    @Suppress("UNCHECKED_CAST")
    val executorDpProperty: MutableMap<String, Any>?
        get() {
            // The standard and space batch branches read the group at stretchIndex only when
            // isStretch holds; otherwise they yield null.
            return when (action.actionExecutor) {
                "standardBatchControl" -> {
                    val eventMap = if (isStretch)
                        action.relationGroup?.groups?.get(stretchIndex!!)?.get("processProperty") else null
                    if (eventMap is MutableMap<*, *>) {
                        // The bare return leaves the getter directly; the other branches yield
                        // their value through the when expression.
                        return eventMap as? MutableMap<String, Any>
                    } else {
                        null
                    }
                }

                "spaceBatchControl" -> {
                    val readOnly = (if (isStretch)
                        action.relationGroup?.groups?.get(stretchIndex!!)?.get("readOnly") else null)
                            ?.let { eventMap -> if (eventMap is MutableMap<*, *>) eventMap as? MutableMap<String, Any> else null }
                    val dpProperty = readOnly?.get("dpProperty")
                    if (dpProperty is MutableMap<*, *>) {
                        dpProperty as? MutableMap<String, Any>
                    } else {
                        null
                    }
                }

                "spaceControl" -> {
                    // Space control keeps its dp properties in the action's extra property, not in
                    // a relation group entry.
                    val readOnly = action.extraProperty()?.get("readOnly")
                        ?.let { data -> if (data is MutableMap<*, *>) data as? MutableMap<String, Any> else null }
                    val dpProperty = readOnly?.get("dpProperty")
                    if (dpProperty is MutableMap<*, *>) {
                        dpProperty as? MutableMap<String, Any>
                    } else {
                        null
                    }
                }

                else -> {
                    action.getExecutorProperty()
                }
            }

        }

    /**
     * Stretched results share the action id, so a suffix keeps them apart: space batch control
     * appends the entry's space instance id (which may render as "null"), others append the
     * stretch index, e.g. index 2 gives "<id>_$&#_2".
     */
    fun getIdentityId(): String {
        return if (isStretch) {
            if (action.actionExecutor == "spaceBatchControl") {
                "${action.getId()}_$&#_${spaceInstanceId}"
            } else {
                "${action.getId()}_$&#_$stretchIndex"
            }
        } else {
            action.getId()
        }
    }
}
