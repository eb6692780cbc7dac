/*
 * Runs as a TimerTask when an action's MQTT 400 result does not arrive in time. It cancels its
 * timer, marks the action as timed out in the shared initialActionResults through
 * updateInitialActionResult, and sends a snapshot of the list into the producer channel. It then
 * records the result for analysis and cancels the producer scope.
 */
package com.calverex.smart.scene.execute

import com.calverex.sdk.ble.core.blemesh.BleMeshLogger
import com.calverex.smart.android.common.utils.L
import com.calverex.smart.scene.execute.model.ActionExecuteResult
import com.calverex.smart.scene.execute.model.ActionExecuteStatus
import com.calverex.smart.scene.execute.model.ExecuteScene
import com.calverex.smart.scene.model.action.SceneAction
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.onFailure
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean

class Mqtt400TimeoutTask(
    private val timer: Timer,
    private val scene: ExecuteScene,
    private val initialActionResults: MutableList<ActionExecuteResult>,
    private val actionResult: ActionExecuteResult,
    private val batchNo: Int,
    private val isSceneExecuteSuc: AtomicBoolean,
    private val updatedActionExecuteResults: MutableSet<String>,
    private val action: SceneAction,
    private val callbackFlow: ProducerScope<List<ActionExecuteResult>>
) : TimerTask() {

    override fun run() {
        // Cancelling the timer from inside its own task lets this run finish but stops any other
        // task scheduled on the same timer.
        timer.cancel()
        val result = updateInitialActionResult(scene, initialActionResults, actionResult, batchNo, ActionExecuteStatus.EXECUTE_ACTION_RESULT_TIME_OUT, isSceneExecuteSuc, updatedActionExecuteResults)
        L.i("ExecuteScene.execute", "${action.actionExecutor} Action{batchNo: $batchNo} identityId:${actionResult.identityId} Mqtt400Flow send timeout data.")
        // send a copy of the current results downstream
        callbackFlow.trySend(initialActionResults.map { it }).onFailure { e ->
            BleMeshLogger.appendAndLogError(
                StringBuilder().append(action.actionExecutor).append(" Action{batchNo: ").append(batchNo).append("} identityId:").append(actionResult.identityId).append(" Downstream has been cancelled or failed on timeout data, t: "),
                e?.message,
                "ExecuteScene.execute"
            )
        }
        val gwId = scene.gwId
        // The gateway flag is true only when scene.gwId is neither null nor empty.
        ExecuteAnalysisUtil.analysisActionExecuteResult(scene.sceneId, result.action, !gwId.isNullOrEmpty(), result.executeStatus)
        // The producer scope is cancelled with a "TIMEOUT" CancellationException instead of being
        // closed normally. This happens only after the timed-out results have been offered to the
        // channel.
        callbackFlow.cancel(CancellationException("TIMEOUT", null))
    }
}
