/*
 * Marks a scene action as successful once a device group reports that every expected data point
 * has reached its target value. The object is used as a (groupId, dpStr) listener that may fire
 * many times, and it builds up confirmed dp ids in the shared sucDpIdSet across calls. When the
 * set covers every key of action.executorProperty, it cancels the shared timer, records success
 * through updateInitialActionResult, and pushes a snapshot of initialActionResults into the
 * producer channel. It then logs the analysis and closes the channel, so any later call returns
 * early.
 */
package com.calverex.smart.scene.execute

import com.renlaro.android.hholove.impl.P2PLogMapper
import com.calverex.sdk.ble.core.blemesh.BleMeshLogger
import com.calverex.smart.android.common.utils.L
import com.calverex.smart.scene.execute.model.ActionExecuteResult
import com.calverex.smart.scene.execute.model.ActionExecuteStatus
import com.calverex.smart.scene.execute.model.ExecuteScene
import com.calverex.smart.scene.model.action.SceneAction
import com.calverex.smart.sdk.bean.GroupBean
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.onFailure
import app.mapper.ResultMapper
import java.util.Timer
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

internal class GroupChangeCallback(
    private val callbackFlow: ProducerScope<List<ActionExecuteResult>>,
    private val batchNo: Int,
    private val groupDevice: Ref.ObjectRef<GroupBean>,
    private val actionResult: ActionExecuteResult,
    private val sucDpIdSet: MutableSet<String>,
    private val action: SceneAction,
    private val timer: Timer,
    private val scene: ExecuteScene,
    private val initialActionResults: MutableList<ActionExecuteResult>,
    private val isSceneExecuteSuc: AtomicBoolean,
    private val updatedActionExecuteResults: MutableSet<String>
) : (Long, String?) -> Unit {

    override fun invoke(groupId: Long, dpStr: String?) {
        L.i("ExecuteScene.execute", "onDpUpdate, groupId: $groupId, dpStr: $dpStr")
        // Once the channel is closed, whether by this callback's success path or by anything else,
        // later updates are only logged, so a finished action never sends results twice.
        if (callbackFlow.channel.isClosedForSend) {
            L.w("ExecuteScene.execute", "groupId{batchNo: $batchNo}: ${groupDevice.element.id} groupListener already complete.")
            return
        }
        // Null payloads and updates from other groups are ignored; groupDevice.element is read
        // again on every call, so the current value of the Ref decides which group matches.
        if (dpStr != null && groupId == groupDevice.element.id) {
            // collect the dp ids that reached their expected value
            val executorDpProperty = actionResult.executorDpProperty
            if (executorDpProperty != null) {
                val sucSet = dpCmdExecuteSucSet(dpStr, executorDpProperty)
                if (sucSet.isNotEmpty()) {
                    sucDpIdSet.addAll(sucSet)
                }
            }
            // Because sucDpIdSet outlives each call, dps confirmed in separate updates add up. For
            // example, with keys {"1","2"}, one update confirming "1" and a later one confirming
            // "2" completes the action. An empty executorProperty completes on the first matching
            // non-null update, because containsAll of an empty collection is true.
            if (sucDpIdSet.containsAll(action.executorProperty.keys)) {
                // Cancelling the timer discards any task still scheduled on it, so no later
                // time-out can overwrite this success.
                timer.cancel()
                val result = updateInitialActionResult(scene, initialActionResults, actionResult, batchNo, ActionExecuteStatus.EXECUTE_ACTION_RESULT_SUCCESS, isSceneExecuteSuc, updatedActionExecuteResults)
                P2PLogMapper.logInfo(StringBuilder("groupId{batchNo: ").append(batchNo).append("}: ").append(groupId), " GroupChangeFlow send new data.", "ExecuteScene.execute")
                // send a copy of the current results downstream
                callbackFlow.trySend(initialActionResults.map { it }).onFailure { e ->
                    BleMeshLogger.appendAndLogError(
                        ResultMapper.builderWithInt(batchNo, "group{batchNo: ", "}: ").append(groupDevice.element.id).append(" Downstream has been cancelled or failed, t: "),
                        e?.message,
                        "ExecuteScene.execute"
                    )
                }
                val gwId = scene.gwId
                // The last argument is true only when the scene has a non-empty gateway id.
                ExecuteAnalysisUtil.analysisActionExecuteResult(scene.sceneId, result.action, !gwId.isNullOrEmpty(), result.executeStatus)
                BleMeshLogger.appendAndLogError(StringBuilder("groupId{batchNo: ").append(batchNo).append("}: ").append(groupId), " GroupListener complete.", "ExecuteScene.execute")
                // Closing with a null cause ends the channel normally rather than with an error,
                // and it makes isClosedForSend true for later invocations.
                callbackFlow.channel.close(null)
            }
        }
    }
}
