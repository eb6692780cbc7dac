/*
 * Runs once when a batch's wait expires. Every action still in the shared timeout list is marked
 * timed out and reported, and a snapshot of all results is sent if any were marked. The producer
 * scope is then cancelled with a TIMEOUT cause.
 */
package com.calverex.smart.scene.execute

import com.calverex.smart.android.common.utils.L
import com.calverex.smart.scene.execute.model.ActionExecuteResult
import com.calverex.smart.scene.execute.model.ActionExecuteStatus
import com.calverex.smart.scene.execute.model.ExecuteScene
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.onFailure
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean

class BatchMonitorTimeoutTask(
    private val timer: Timer,
    private val timeoutActions: MutableList<ActionExecuteResult>,
    private val batchNo: Int,
    private val producerScope: ProducerScope<List<ActionExecuteResult>>,
    private val initialActionResults: MutableList<ActionExecuteResult>,
    private val scene: ExecuteScene,
    private val isSceneExecuteSuc: AtomicBoolean,
    private val updatedActionExecuteResults: MutableSet<String>,
) : TimerTask() {

    override fun run() {
        // Cancelling the timer first stops it from running this or any other scheduled task again;
        // the current run still finishes.
        timer.cancel()
        // The dev listener removes confirmed actions from timeoutActions, so only actions never
        // confirmed are marked here; an empty list skips the send.
        if (timeoutActions.isNotEmpty()) {
            timeoutActions.forEach { actionResult ->
                val currentActionResult = updateInitialActionResult(
                    scene,
                    initialActionResults,
                    actionResult,
                    batchNo,
                    ActionExecuteStatus.EXECUTE_ACTION_RESULT_TIME_OUT,
                    isSceneExecuteSuc,
                    updatedActionExecuteResults,
                )
                ExecuteAnalysisUtil.analysisActionExecuteResult(
                    scene.sceneId,
                    currentActionResult.action,
                    scene.gwId.isNullOrEmpty().not(),
                    currentActionResult.executeStatus,
                )
            }
            L.i(
                "ExecuteScene.execute",
                "batchDevice{batchNo: $batchNo} batchDeviceChangeFlow send timeout data.",
            )
            producerScope.trySend(mutableListOf<ActionExecuteResult>().apply {
                addAll(initialActionResults)
            }).onFailure {
                L.e(
                    "ExecuteScene.execute",
                    "batchDevice{batchNo: $batchNo} Downstream has been cancelled or failed on timeout data, t: ${it?.message}",
                )
            }
        }
        // Cancellation comes after the send, so the timeout snapshot enters the channel before
        // cancelling the scope closes it; it runs even when nothing timed out.
        producerScope.cancel(CancellationException("TIMEOUT", null))
    }

}
