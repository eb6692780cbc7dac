/*
 * Times out the single action watched for one device group. When the timer fires, it marks that
 * action timed out, sends a snapshot of all results, reports the outcome and cancels the producer
 * scope with a TIMEOUT cause. Unlike the batch task, it checks no list first, so the action is
 * marked timed out whenever this runs.
 */
package com.calverex.smart.scene.execute

import com.calverex.smart.android.common.utils.L
import com.calverex.smart.scene.execute.model.ActionExecuteResult
import com.calverex.smart.scene.execute.model.ActionExecuteStatus
import com.calverex.smart.scene.execute.model.ExecuteScene
import com.calverex.smart.sdk.bean.GroupBean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.onFailure
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean

class GroupMonitorTimeoutTask(
    private val timer: Timer,
    private val scene: ExecuteScene,
    private val initialActionResults: MutableList<ActionExecuteResult>,
    private val actionResult: ActionExecuteResult,
    private val batchNo: Int,
    private val isSceneExecuteSuc: AtomicBoolean,
    private val updatedActionExecuteResults: MutableSet<String>,
    private val groupDevice: Ref.ObjectRef<GroupBean>,
    private val producerScope: ProducerScope<List<ActionExecuteResult>>
) : TimerTask() {

    override fun run() {
        // Stops the timer from running this task again; the current run still finishes.
        timer.cancel()
        // The returned result, not the original actionResult, is what the analysis call below
        // reports.
        val currentActionResult = updateInitialActionResult(
            scene,
            initialActionResults,
            actionResult,
            batchNo,
            ActionExecuteStatus.EXECUTE_ACTION_RESULT_TIME_OUT,
            isSceneExecuteSuc,
            updatedActionExecuteResults,
        )
        L.i(
            "ExecuteScene.execute",
            "group{batchNo: $batchNo}: ${groupDevice.element.id} GroupChangeFlow send timeout data."
        )
        // The snapshot is a copy and is sent before the scope is cancelled below, so the timeout
        // state enters the channel before it closes.
        producerScope.trySend(
            mutableListOf<ActionExecuteResult>().apply {
                addAll(initialActionResults)
            }
        ).onFailure {
            L.e(
                "ExecuteScene.execute",
                "group{batchNo: $batchNo}: ${groupDevice.element.id} Downstream has been cancelled or failed on timeout data, t: ${it?.message}"
            )
        }
        ExecuteAnalysisUtil.analysisActionExecuteResult(
            scene.sceneId,
            currentActionResult.action,
            scene.gwId.isNullOrEmpty().not(),
            currentActionResult.executeStatus,
        )
        producerScope.cancel(CancellationException("TIMEOUT", null))
    }

}
