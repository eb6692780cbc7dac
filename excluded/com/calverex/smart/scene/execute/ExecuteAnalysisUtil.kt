/*
 * Builds analytics event maps for scene execution and sends them through a statistics service that
 * is looked up on first use. Per-action details stored by setExecuteActionInfo and the scene type
 * stored by setExecuteSceneType are shared state. The two result methods send an event only once
 * that state exists, so those setters must run before the results come in. analysisExecuteStatus
 * needs no prior state. clearDataCache resets everything between executions.
 */
package com.calverex.smart.scene.execute

import android.bluetooth.BluetoothAdapter
import com.calverex.smart.android.common.utils.L
import com.calverex.smart.api.MicroContext
import com.calverex.smart.base.utils.ThingNetworkUtils
import com.calverex.smart.scene.execute.model.ActionExecuteStatus
import com.calverex.smart.scene.execute.model.ExecuteActionInfoBean
import com.calverex.smart.scene.execute.model.ExecuteStatus
import com.calverex.smart.scene.execute.model.TargetType
import com.calverex.smart.scene.model.action.SceneAction
import com.calverex.smart.scene.model.constant.deviceTypeActionArray
import com.calverex.smart.scene.model.constant.sceneTypeArray
import com.calverex.smart.statapi.StatService
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object ExecuteAnalysisUtil {

    private const val ANALYSIS_ACTION_EXECUTE_RESULT = "thing_in4sf3ep1warq1vxrl8wzrtbgdwmpx75"

    private const val ANALYSIS_EXECUTE_RESULT = "thing_or0qc4wfs517y8n8d1du2yn56k79lafj"

    private const val ANALYSIS_EXECUTE_STATUS = "thing_4smya38jh8q3wqu0rob94o43i1rror3z"
    /**
     * Looked up once, on first access; if the lookup yields null, every analysis method builds its
     * map but sends nothing.
     */
    private val analysisService: StatService? by lazy {
        MicroContext.findServiceByInterface(StatService::class.java.name)
    }
    /**
     * Copy-on-write, so a caller iterating the list from getGidSidList is not disturbed by a
     * concurrent clear on another thread.
     */
    private val gidSidList: CopyOnWriteArrayList<Pair<String, String>> = CopyOnWriteArrayList()
    /**
     * Keyed by action id. It is filled by setExecuteActionInfo and read by
     * analysisActionExecuteResult, so an action without an entry never produces an event.
     */
    private val executeActionInfoMap = ConcurrentHashMap<String, ExecuteActionInfoBean>()

    /**
     * Volatile so that a type set on one thread is visible to analysisExecuteResult running on
     * another.
     */
    @Volatile
    private var executeSceneType: String? = null

    /**
     * 分析单个Action执行结果
     */
    fun analysisActionExecuteResult(
        sceneId: String,
        action: SceneAction,
        isNewLocal: Boolean,
        status: ActionExecuteStatus
    ) {
        // publish执行结果
        val executeInfoBean = executeActionInfoMap[action.id]
        L.e(
            "ExecuteScene.execute_actionExecuteResultAnalysis",
            "actionId{ sceneId: $sceneId }: ${action.id} will mark status: ${status.name}. no publish yet? ${executeInfoBean == null}"
        )
        // Actions never passed to setExecuteActionInfo, or dropped by clearDataCache, are skipped
        // without sending anything.
        if (executeInfoBean != null) {
            val analysisMap = mutableMapOf<String, Any>()
            analysisMap["action_id"] = action.id
            analysisMap["scene_id"] = sceneId
            analysisMap["isNewLocalScene"] = if (isNewLocal) 1 else 0
            analysisMap["network_enable"] = if (ThingNetworkUtils.isConnected()) 1 else 0
            // getDefaultAdapter() returns null on devices without Bluetooth, which counts as
            // Bluetooth not enabled.
            analysisMap["ble_enable"] = if (BluetoothAdapter.getDefaultAdapter()?.isEnabled == true) 1 else 0
            // The target value decides which id field is added. For example, when the target
            // equals TARGET_GATEWAY.value and the executor is "dpIssue", the device's
            // communicationId becomes gateway_id; any other executor gives an empty string. A
            // target matching none of the branches adds only "target".
            val targetType = executeInfoBean.target
            if (targetType != null) {
                analysisMap["target"] = targetType
                if (targetType == TargetType.TARGET_GATEWAY.value) {
                    val gwId = if ("dpIssue" == action.actionExecutor)
                        DeviceUtil.getDevice(action.entityId)?.communicationId ?: ""
                    else
                        ""
                    analysisMap["gateway_id"] = gwId
                } else if (targetType == TargetType.TARGET_GROUP.value) {
                    val gid = if ("deviceGroupDpIssue" == action.actionExecutor)
                        action.entityId ?: ""
                    else
                        ""
                    analysisMap["device_group_id"] = gid
                } else if (targetType == TargetType.TARGET_INFRARE.value
                    || targetType == TargetType.TARGET_DEVICE.value
                ) {
                    val deviceId = if (deviceTypeActionArray.contains(action.actionExecutor))
                        action.entityId ?: ""
                    else
                        ""
                    analysisMap["device_id"] = deviceId
                } else if (targetType == TargetType.TARGET_CLOUD_SCENE.value) {
                    // entityId may be null here, so the next line falls back to an empty string.
                    val subSceneId =
                        if (sceneTypeArray.contains(action.actionExecutor)) action.entityId else ""
                    analysisMap["sub_scene_id"] = subSceneId ?: ""
                }
            }

            val protocolType = executeInfoBean.protocol
            if (protocolType != null) {
                analysisMap["protocol"] = protocolType
            }

            val publishStatus = executeInfoBean.status
            if (publishStatus != null) {
                analysisMap["status"] = publishStatus
            }

            // Only EXECUTE_ACTION_RESULT_SUCCESS maps to 1; every other status is reported as 0.
            analysisMap["result"] =
                if (status == ActionExecuteStatus.EXECUTE_ACTION_RESULT_SUCCESS) 1 else 0
            analysisService?.eventObjectMap(ANALYSIS_ACTION_EXECUTE_RESULT, analysisMap)
        }
    }

    /**
     * 分析执行结果
     */
    fun analysisExecuteResult(sceneId: String, result: Boolean, isNewLocal: Boolean) {
        // push执行结果
        val sceneType = executeSceneType
        L.e(
            "ExecuteScene.execute_executeResultAnalysis",
            "sceneId: $sceneId will mark execute result: $result. no executeSceneType yet? ${sceneType == null}"
        )
        // If setExecuteSceneType was not called, or clearDataCache ran after it, the result is not
        // sent.
        if (sceneType != null) {
            val analysisMap = mutableMapOf<String, Any>()
            analysisMap["scene_id"] = sceneId
            analysisMap["executeType"] = sceneType
            analysisMap["result"] = if (result) 1 else 0
            analysisMap["isNewLocalScene"] = if (isNewLocal) 1 else 0
            analysisMap["network_enable"] = if (ThingNetworkUtils.isConnected()) 1 else 0
            analysisMap["ble_enable"] = if (BluetoothAdapter.getDefaultAdapter()?.isEnabled == true) 1 else 0
            analysisService?.eventObjectMap(ANALYSIS_EXECUTE_RESULT, analysisMap)
        }
    }

    /**
     * 分析执行状态
     */
    fun analysisExecuteStatus(sceneId: String, executeStatus: ExecuteStatus) {
        val analysisMap = mutableMapOf<String, Any>()
        analysisMap["scene_id"] = sceneId
        // All-offline gives executable 0 with error_code 5. All-removed gives executable 0 with
        // error_code 6. Any other status gives executable 1 and no error_code key.
        when (executeStatus) {
            ExecuteStatus.EXECUTE_ALL_OFFLINE -> {
                analysisMap["executable"] = 0
                analysisMap["error_code"] = 5
            }
            ExecuteStatus.EXECUTE_ALL_REMOVE -> {
                analysisMap["executable"] = 0
                analysisMap["error_code"] = 6
            }
            else -> {
                analysisMap["executable"] = 1
            }
        }
        analysisService?.eventObjectMap(ANALYSIS_EXECUTE_STATUS, analysisMap)
    }

    /**
     * After this, action and scene result events are dropped until setExecuteActionInfo and
     * setExecuteSceneType are called again.
     */
    fun clearDataCache() {
        executeSceneType = null
        gidSidList.clear()
        executeActionInfoMap.clear()
    }

    /**
     * Returns the live list rather than a copy, so a later clearDataCache empties what holders
     * see.
     */
    fun getGidSidList(): List<Pair<String, String>> {
        return gidSidList
    }

    fun setExecuteActionInfo(
        actionId: String,
        target: String,
        status: Int,
        protocol: String
    ) {
        // Creates the bean on the first call for an action id. Later calls reuse it and overwrite
        // all three fields.
        if (executeActionInfoMap.get(actionId) == null) {
            L.i(
                "ExecuteScene.execute",
                "target{ actionId: $actionId }: $target publish status: $status via pro: $protocol"
            )
            executeActionInfoMap[actionId] = ExecuteActionInfoBean()
        }
        executeActionInfoMap[actionId]?.target = target
        executeActionInfoMap[actionId]?.status = status
        executeActionInfoMap[actionId]?.protocol = protocol
    }

    fun setExecuteSceneType(type: String) {
        executeSceneType = type
    }
}
