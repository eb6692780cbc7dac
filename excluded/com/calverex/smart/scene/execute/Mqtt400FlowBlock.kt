/*
 * Runs one scene action's wait for its cloud result inside a channel producer and pushes the
 * updated result list downstream. For energyDpIssue actions it first looks up the device and ends
 * early with a REMOVE or OFFLINE status. Otherwise it schedules Mqtt400TimeoutTask on a
 * java.util.Timer and registers a retain-channel listener for protocol 400 messages. A matching
 * message cancels the timer, records SUCCESS or FAILED, sends, reports analytics and closes the
 * channel. run then suspends in awaitClose until the channel is closed or the producer is
 * cancelled, after which Mqtt400CloseAction is invoked.
 */
package com.calverex.smart.scene.execute

import com.calverex.sdk.ble.core.blemesh.BleMeshLogger
import com.calverex.smart.android.common.utils.L
import com.calverex.smart.android.mqtt.IThingMqttRetainChannelListener
import com.calverex.smart.android.mqtt.MqttMessageBean
import com.calverex.smart.scene.execute.model.ActionExecuteResult
import com.calverex.smart.scene.execute.model.ActionExecuteStatus
import com.calverex.smart.scene.execute.model.ExecuteScene

import java.util.Timer
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.onFailure

/**
 * Holds the state of one action within one batch; isSceneExecuteSuc and
 * updatedActionExecuteResults are handed unchanged to updateInitialActionResult and
 * Mqtt400TimeoutTask, so all of them work on the same objects.
 */
class Mqtt400FlowBlock(
    val actionResult: ActionExecuteResult,
    val scene: ExecuteScene,
    val initialActionResults: List<ActionExecuteResult>,
    val batchNo: Int,
    val isSceneExecuteSuc: AtomicBoolean,
    val updatedActionExecuteResults: MutableSet<String>,
) {
    companion object {
        private const val TAG = "ExecuteScene.execute"
    }

    /**
     * Each early exit closes scope.channel itself; the normal path suspends until the channel is
     * closed by the listener or the producer is closed or cancelled elsewhere.
     */
    suspend fun run(scope: ProducerScope<List<ActionExecuteResult>>) {
        val action = actionResult.action
        if (action.actionExecutor == "energyDpIssue") {
            val entityId = actionResult.action.entityId
            // Only energyDpIssue actions are checked against the local device; other executors go
            // straight to the MQTT wait.
            val device = DeviceUtil.getDevice(entityId)
            if (device == null) {
                // 设备不存在
                val updateActionExecuteResult = updateInitialActionResult(
                    scene,
                    initialActionResults,
                    actionResult,
                    batchNo,
                    ActionExecuteStatus.EXECUTE_ACTION_RESULT_REMOVE,
                    this.isSceneExecuteSuc,
                    this.updatedActionExecuteResults,
                )
                // map { it } builds a new list with the same elements, so the downstream gets a
                // snapshot that later additions or removals on initialActionResults don't alter.
                // trySend never suspends and reports failure instead, for example when the channel
                // is already closed.
                val sendResult = scope.trySend(initialActionResults.map { it })
                // The failure's throwable may be null, hence t?.message.
                sendResult.onFailure { t ->
                    BleMeshLogger.appendAndLogError(
                        StringBuilder("${action.actionExecutor} Action{batchNo: $batchNo} identityId: ${actionResult.identityId} Downstream has been cancelled or failed on timeout data, t: "),
                        t?.message,
                        TAG
                    )
                }
                // The third argument is true only when the scene has a non-empty gwId.
                ExecuteAnalysisUtil.analysisActionExecuteResult(
                    scene.sceneId,
                    updateActionExecuteResult.action,
                    scene.gwId.isNullOrEmpty().not(),
                    updateActionExecuteResult.executeStatus
                )
                // Closing the channel lets the collector finish; returning here skips the timer
                // and listener setup, so nothing is scheduled or registered.
                scope.channel.close()
                return
            }

            val online = device.isOnline
            // Comparing with false means a null isOnline is treated like online and the action
            // goes on to the MQTT wait.
            if (online == false) {
                val updateActionExecuteResult = updateInitialActionResult(
                    scene,
                    initialActionResults,
                    actionResult,
                    batchNo,
                    ActionExecuteStatus.EXECUTE_ACTION_RESULT_OFFLINE,
                    this.isSceneExecuteSuc,
                    this.updatedActionExecuteResults,
                )
                // Same snapshot send and failure logging as the missing-device branch, now
                // carrying the OFFLINE status.
                val sendResult = scope.trySend(initialActionResults.map { it })
                sendResult.onFailure { t ->
                    BleMeshLogger.appendAndLogError(
                        StringBuilder("${action.actionExecutor} Action{batchNo: $batchNo} identityId:${actionResult.identityId} Downstream has been cancelled or failed on timeout data, t: "),
                        t?.message,
                        TAG
                    )
                }
                ExecuteAnalysisUtil.analysisActionExecuteResult(
                    scene.sceneId,
                    updateActionExecuteResult.action,
                    scene.gwId.isNullOrEmpty().not(),
                    updateActionExecuteResult.executeStatus
                )
                scope.channel.close()
                return
            }
        }
        // A new timer is created for each run; the listener cancels it on a matching result, and
        // the timeout task receives it as well.
        val timer = Timer()
        val timerTask = Mqtt400TimeoutTask(
            timer,
            scene,
            initialActionResults,
            actionResult,
            batchNo,
            isSceneExecuteSuc,
            updatedActionExecuteResults,
            action,
            scope)

        // Delay and period are equal. An energyDpIssue action first fires after 10 000 ms and then
        // every 10 000 ms while the timer stays uncancelled; any other executor uses 20 000 ms for
        // both.
        val delay = if (action.actionExecutor == "energyDpIssue") 10L * 1000 else 20L * 1000
        val period = if (action.actionExecutor == "energyDpIssue") 10L * 1000 else 20L * 1000
        timer.schedule(
            timerTask,
            delay,
            period
        )

        // The MQTT channel may pass a null bean, and anything that isn't protocol 400 is ignored.
        // The callback can't suspend, which is why results are pushed with trySend.
        val onMqtt400ResultListener = IThingMqttRetainChannelListener { bean: MqttMessageBean? ->
            if (bean != null && bean.protocol == 400) {
                L.d(TAG, "id: ${bean.dataId}, fromCloud: ${bean.isFromCloud}, data: ${bean.data}")
                L.i(TAG, "ai_energe Action{batchNo: $batchNo} identityId:${actionResult.identityId} receive protocol: 400")
                // A missing or non-string messageType becomes an empty string and matches neither
                // branch below.
                val messageType = bean.data?.getJSONObject("data")?.get("messageType") as? String ?: ""
                // The result payload sits one level deeper, under data.data. success defaults to
                // false when that payload is absent.
                val resultJson = bean.data?.getJSONObject("data")?.getJSONObject("data")
                val actionId = resultJson?.getJSONObject("resultData")?.getString("actionId")
                val isSuccess = resultJson?.getBoolean("success") ?: false
                val errorCode = resultJson?.getString("errorCode")
                val message = resultJson?.getString("message")
                L.i(
                    TAG,
                    "ai_energe Action{batchNo: $batchNo} identityId:${actionResult.identityId} monitorMqtt400 receive actionId: $actionId isSuccess: $isSuccess."
                )
                // Only a result whose resultData.actionId equals this action's identityId is
                // accepted, so messages for other actions on the same channel are skipped.
                if (messageType == "linkage_action_of_aiaction_result" && actionId == actionResult.identityId) {
                    // Cancelling the timer first stops the scheduled timeout task from reporting
                    // this action again.
                    timer.cancel()
                    val updateActionExecuteResult = updateInitialActionResult(
                        scene,
                        initialActionResults,
                        actionResult,
                        batchNo,
                        if (isSuccess) ActionExecuteStatus.EXECUTE_ACTION_RESULT_SUCCESS
                        else ActionExecuteStatus.EXECUTE_ACTION_RESULT_FAILED,
                        isSceneExecuteSuc,
                        updatedActionExecuteResults,
                    )
                    L.i(TAG, "aiAction{batchNo: $batchNo} identityId: ${actionResult.identityId} Mqtt400Flow send new data.")
                    val sendResult = scope.trySend(initialActionResults.map { it })
                    sendResult.onFailure { t ->
                        BleMeshLogger.appendAndLogError(
                            StringBuilder("aiAction{batchNo: $batchNo} identityId:${actionResult.identityId} Downstream has been cancelled or failed, t: "),
                            t?.message,
                            TAG
                        )
                    }
                    ExecuteAnalysisUtil.analysisActionExecuteResult(
                        scene.sceneId,
                        updateActionExecuteResult.action,
                        scene.gwId.isNullOrEmpty().not(),
                        updateActionExecuteResult.executeStatus
                    )
                    scope.channel.close()
                    // The labelled return exits only the lambda, not run.
                    return@IThingMqttRetainChannelListener
                }
                // Handles the other result type the same way, differing only in its log text; it
                // needs no return because it is the last statement.
                if (messageType == "linkage_action_result" && actionId == actionResult.identityId) {
                    timer.cancel()
                    val updateActionExecuteResult = updateInitialActionResult(
                        scene,
                        initialActionResults,
                        actionResult,
                        batchNo,
                        if (isSuccess) ActionExecuteStatus.EXECUTE_ACTION_RESULT_SUCCESS
                        else ActionExecuteStatus.EXECUTE_ACTION_RESULT_FAILED,
                        isSceneExecuteSuc,
                        updatedActionExecuteResults,
                    )
                    L.i(TAG, "energy action{batchNo: $batchNo} identityId: ${actionResult.identityId} Mqtt400Flow send new data.")
                    val sendResult = scope.trySend(initialActionResults.map { it })
                    sendResult.onFailure { t ->
                        BleMeshLogger.appendAndLogError(
                            StringBuilder("energy action{batchNo: $batchNo} identityId:${actionResult.identityId} Downstream has been cancelled or failed, t: "),
                            t?.message,
                            TAG
                        )
                    }
                    ExecuteAnalysisUtil.analysisActionExecuteResult(
                        scene.sceneId,
                        updateActionExecuteResult.action,
                        scene.gwId.isNullOrEmpty().not(),
                        updateActionExecuteResult.executeStatus
                    )
                    // Closing the channel resumes the awaitClose at the end of run.
                    scope.channel.close()
                }
            }
        }
        // If getMqttChannelInstance returns null, no listener is registered and no MQTT message
        // can complete this action.
        getMqttChannelInstance()?.registerMqttRetainChannelListener(onMqtt400ResultListener)
        L.i(
            TAG,
            "ai_energy Action{batchNo: $batchNo} identityId:${actionResult.identityId} start monitorMqtt400 for: ${action.getActionDisplayNew()}-${action.entityName}"
        )
        // Keeps run suspended while the listener is active, then invokes Mqtt400CloseAction with
        // the same listener object that was registered.
        scope.awaitClose(Mqtt400CloseAction(onMqtt400ResultListener, batchNo, actionResult))
    }

}
