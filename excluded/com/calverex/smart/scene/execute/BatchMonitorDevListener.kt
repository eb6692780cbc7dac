/*
 * Turns device data-point reports into success results for one batch of scene actions and streams
 * them through a producer channel. For each report from a batch device, every action bound to that
 * device is checked against the data points it expects. Confirmed actions leave the shared timeout
 * list, are marked successful and counted complete, and a snapshot of all results is sent. When
 * every batch action is complete, the timer is cancelled and the channel closed.
 */
package com.calverex.smart.scene.execute

import com.calverex.smart.android.common.utils.L
import com.calverex.smart.scene.execute.model.ActionExecuteResult
import com.calverex.smart.scene.execute.model.ActionExecuteStatus
import com.calverex.smart.scene.execute.model.ExecuteScene
import com.calverex.smart.sdk.api.IDevListener
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.onFailure
import java.util.Timer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The mutable collections are shared with the caller and the batch timeout task, so the removals
 * and additions made here are what the timeout task sees.
 */
class BatchMonitorDevListener(
    private val producerScope: ProducerScope<List<ActionExecuteResult>>,
    private val batchNo: Int,
    private val identityId2DevMap: Map<String, String>,
    private val devId2SucDpIdsMap: MutableMap<String, MutableSet<String>>,
    private val initialActionResults: MutableList<ActionExecuteResult>,
    private val completeActionResults: MutableSet<String>,
    private val batchActionResults: List<ActionExecuteResult>,
    private val timer: Timer,
    private val actionId2ActionResultMap: MutableMap<String, ActionExecuteResult>,
    private val timeoutActions: MutableList<ActionExecuteResult>,
    private val scene: ExecuteScene,
    private val isSceneExecuteSuc: AtomicBoolean,
    private val updatedActionExecuteResults: MutableSet<String>
) : IDevListener {
    override fun onDpUpdate(devId: String?, dpStr: String?) {
        L.i("ExecuteScene.execute", "onDpUpdate, devId: $devId, dpStr: $dpStr")
        // Once the channel rejects sends, for example after the completion check below has closed
        // it, reports change nothing.
        if (producerScope.channel.isClosedForSend) {
            L.w(
                "ExecuteScene.execute",
                "batchDevice{batchNo: $batchNo} GlobalDevListener already complete.",
            )
            return
        }
        // A null payload or a device outside the batch leaves all state untouched, including the
        // completion check.
        if (identityId2DevMap.values.contains(devId) && dpStr != null) {
            // This one copy is reused for every action of the device in this report, so ids
            // confirmed for one action also count for the next.
            val currentSucDpIdSet = devId2SucDpIdsMap[devId]?.toMutableSet() ?: mutableSetOf()
            val identityId2DevId = identityId2DevMap.filter { it.value == devId }
            val newStart = identityId2DevId.filter { entry ->
                val actionExecuteResult = actionId2ActionResultMap[entry.key]
                val executorDpProperty = actionExecuteResult?.executorDpProperty
                // An action with no executorDpProperty counts as a success on any report from its
                // device.
                if (executorDpProperty == null) {
                    true
                } else {
                    val innerActionSucDpIds = dpCmdExecuteSucSet(dpStr, executorDpProperty)
                    if (innerActionSucDpIds.isNotEmpty()) {
                        val sucDpIds = currentSucDpIdSet
                        sucDpIds.addAll(innerActionSucDpIds)
                        devId2SucDpIdsMap[devId!!] = sucDpIds
                    }
                    // With a "dpId" key, only that key's value is expected, or an empty set if the
                    // value is null; otherwise every key is an expected id.
                    val toExecuteDpIds =
                        if (executorDpProperty.containsKey("dpId")) {
                            executorDpProperty["dpId"]?.toString()?.let { setOf(it) } ?: setOf()
                        } else {
                            executorDpProperty.keys
                        }
                    L.d("ExecuteScene.execute", "toExecuteDpIds: $toExecuteDpIds")
                    // Example: expected is {"1","2"} and "1" was stored earlier. If this report
                    // gives {"2"}, stored becomes {"1","2"} and the action succeeds. A report
                    // giving {"2","3"} fails because "3" is not expected, and a report that
                    // confirms nothing always fails.
                    val executeStatus = devId2SucDpIdsMap[devId!!]?.containsAll(toExecuteDpIds) == true
                            && innerActionSucDpIds.isNotEmpty()
                            && toExecuteDpIds.containsAll(innerActionSucDpIds)
                    L.d(
                        "ExecuteScene.execute",
                        "identityId{batchNo: $batchNo, devId: $devId}: ${entry.key} execute suc? $executeStatus"
                    )
                    executeStatus
                }
            }.mapNotNull { actionId2ActionResultMap[it.key] }.filter {
                // Only actions still loading pass, so an action already marked success or timed
                // out is not handled twice.
                it.executeStatus == ActionExecuteStatus.EXECUTE_ACTION_RESULT_LOADING
            }
            newStart.forEach { executeActionResult ->
                L.i(
                    "ExecuteScene.execute",
                    "identityId{batchNo: $batchNo, devId: $devId}: ${executeActionResult.identityId} " +
                            "will be mark EXECUTE_ACTION_RESULT_SUCCESS."
                )
            }
            if (newStart.isNotEmpty()) {
                newStart.forEach {
                    // Removing it keeps the batch timeout task from marking it timed out later.
                    timeoutActions.remove(it)
                    val currentActionResult = updateInitialActionResult(
                        scene,
                        initialActionResults,
                        it,
                        batchNo,
                        ActionExecuteStatus.EXECUTE_ACTION_RESULT_SUCCESS,
                        isSceneExecuteSuc,
                        updatedActionExecuteResults,
                    )
                    actionId2ActionResultMap[it.identityId] = currentActionResult
                    completeActionResults.add(it.identityId)
                    ExecuteAnalysisUtil.analysisActionExecuteResult(
                        scene.sceneId,
                        currentActionResult.action,
                        scene.gwId.isNullOrEmpty().not(),
                        currentActionResult.executeStatus,
                    )
                }
                L.i(
                    "ExecuteScene.execute",
                    "batchDevice{batchNo: $batchNo} batchDeviceChangeFlow send new data.",
                )
                // A copy is sent so that later edits to initialActionResults do not change what
                // was delivered; a failed send is only logged.
                producerScope.trySend(mutableListOf<ActionExecuteResult>().apply {
                    addAll(initialActionResults)
                }).onFailure {
                    L.e(
                        "ExecuteScene.execute",
                        "batchDevice{batchNo: $batchNo} Downstream has been cancelled or failed, t: ${it?.message}",
                    )
                }
            }
            // Runs on every accepted report. completeActionResults holds identity ids, so a
            // repeated success is not counted twice.
            if (completeActionResults.size == batchActionResults.size) {
                L.e(
                    "ExecuteScene.execute",
                    "batchDevice{batchNo: $batchNo} GlobalDevListener complete.",
                )
                timer.cancel()
                producerScope.channel.close()
            }
        }
    }

    override fun onDevInfoUpdate(devId: String?) {}

    override fun onRemoved(devId: String?) {}

    override fun onStatusChanged(devId: String?, online: Boolean) {}

    override fun onNetworkStatusChanged(devId: String?, status: Boolean) {}

}
