/*
 * Reports an action as timed out when its Timer fires, then ends the whole producer. run marks the
 * action TIME_OUT through updateInitialActionResult and pushes a snapshot of the result list with
 * trySend, because it runs on the timer thread and can't suspend. It then logs any send failure,
 * reports analytics and cancels the ProducerScope rather than only closing its channel.
 */
package com.calverex.smart.scene.execute

import com.calverex.sdk.ble.core.blemesh.BleMeshLogger
import com.calverex.smart.android.common.utils.L
import com.calverex.smart.scene.execute.model.ActionExecuteResult
import com.calverex.smart.scene.execute.model.ActionExecuteStatus
import com.calverex.smart.scene.execute.model.ExecuteScene

import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.onFailure

class Mqtt802TimeoutTask(
    val timer: Timer,
    val scene: ExecuteScene,
    val initialActionResults: List<ActionExecuteResult>,
    val actionResult: ActionExecuteResult,
    val batchNo: Int,
    val isSceneExecuteSuc: AtomicBoolean,
    val updatedActionExecuteResults: MutableSet<String>,
    val scope: ProducerScope<List<ActionExecuteResult>>
) : TimerTask() {

    override fun run() {
        // Timer.cancel discards any further scheduled runs but lets this one finish, so a periodic
        // schedule reports the timeout only once.
        timer.cancel()
        val updateActionExecuteResult = updateInitialActionResult(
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
            "smartGuardian{batchNo: $batchNo} Mqtt802Flow send timeout data."
        )
        val sendResult = scope.trySend(initialActionResults.map { it })
        sendResult.onFailure { t ->
            BleMeshLogger.appendAndLogError(StringBuilder("smartGuardian{batchNo: $batchNo} Downstream has been cancelled or failed on timeout data, t: "), t?.message, "ExecuteScene.execute");

        }
        ExecuteAnalysisUtil.analysisActionExecuteResult(
            scene.sceneId,
            updateActionExecuteResult.action,
            scene.gwId.isNullOrEmpty().not(),
            updateActionExecuteResult.executeStatus
        )
        // Cancelling the scope also resumes a pending awaitClose, so its close action still runs.
        scope.cancel(CancellationException("TIMEOUT", null))
    }
}
