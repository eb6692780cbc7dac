/*
 * Watches the MQTT retain channel for a protocol 802 notice confirming that one action's mode took
 * effect, and turns that notice into an updated result list for the producer scope. invoke first
 * schedules MonitorMqtt802FlowTask on a Timer every 10 seconds. The task receives the timer, the
 * shared result list, the shared success flag, the set of updated ids and the producer scope.
 * invoke then registers the listener and suspends in awaitClose. A matching message cancels the
 * timer, marks the action successful, sends a copy of the results, reports the outcome and closes
 * the channel, which resumes awaitClose so the listener is unregistered.
 */
package com.calverex.smart.scene.execute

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

/**
 * func : 802 监听逻辑
 * @param [batchNo]  批次编号
 * @param [actionResult]  动作结果
 * @param [scene]  场景数据
 * @param [initialActionResults]  初始动作结果
 * @param [isSceneExecuteSuc]  是否场景执行成功
 * @param [updatedActionExecuteResults]  更新动作结果
 */
internal class MonitorMqtt802Flow(
    private val actionResult: ActionExecuteResult,
    private val batchNo: Int,
    private val scene: ExecuteScene,
    private val initialActionResults: List<ActionExecuteResult>,
    private val isSceneExecuteSuc: AtomicBoolean,
    private val updatedActionExecuteResults: MutableSet<String>,
) {

    /**
     * 监听 802 逻辑
     * @param [scope] 流式协程生成器
     */
    suspend operator fun invoke(scope: ProducerScope<List<ActionExecuteResult>>) {
        // action is used only for the start log line.
        val action = actionResult.action
        // The task gets the timer itself as its first argument. It first runs after 10000 ms, then
        // every 10000 ms until the timer is cancelled; the success branch below cancels it.
        val timer = Timer().apply {
            schedule(
                MonitorMqtt802FlowTask(
                    this@apply,
                    scene,
                    initialActionResults,
                    actionResult,
                    batchNo,
                    isSceneExecuteSuc,
                    updatedActionExecuteResults,
                    scope
                ),
                10000,
                10000
            )
        }
        // Called for every retained MQTT message. Null beans and any protocol other than 802 are
        // ignored, so the flow keeps waiting.
        val mqtt400Listener = IThingMqttRetainChannelListener { mqttMessageBean: MqttMessageBean? ->
            if (mqttMessageBean == null) return@IThingMqttRetainChannelListener
            if (mqttMessageBean.protocol == 802) {
                L.d(
                    "ExecuteScene.execute",
                    "id: ${mqttMessageBean.dataId}, fromCloud: ${mqttMessageBean.isFromCloud}, data: ${mqttMessageBean.data}"
                )
                L.i(
                    "ExecuteScene.execute",
                    "smartGuardian{batchNo: $batchNo} receive protocol: 802"
                )
                val data = mqttMessageBean.data
                // The fields sit two levels deep, in data.data.data of the message. A null at any
                // level leaves dataData null, so every field below falls back to its default.
                val atomData = data?.getJSONObject("data")
                val dataData = atomData?.getJSONObject("data")
                // mode 可能是字符串，也可能是数字
                val dpMode = (dataData?.get("mode") as? String ?: "")
                    .let {
                        // Example: a mode of 3 sent as a number fails the String cast and gives
                        // "", so the Int branch yields "3". A mode that is neither String nor Int
                        // ends up as "-1".
                        if (it.isEmpty()) {
                            (dataData?.get("mode") as? Int ?: -1)
                                .toString()
                        } else it
                    }
                val dpStatus = dataData?.get("status") as? Int ?: -1
                val dpType = dataData?.getString("type") ?: ""
                // Success needs all four checks. The received mode must equal the mode String in
                // executorDpProperty and be non-empty, status must be exactly 1, and type must be
                // AUTOMATIC_STATE_NOTICE. For example, mode "3" with status 0 logs false and the
                // flow keeps waiting.
                val isSuccess =
                    dpMode == (actionResult.executorDpProperty?.get("mode") as? String ?: "") && dpMode.isNotEmpty() && dpStatus == 1 && "AUTOMATIC_STATE_NOTICE" == dpType
                L.i(
                    "ExecuteScene.execute",
                    "smartGuardian{batchNo: $batchNo} monitorMqtt802 isSuccess: $isSuccess."
                )
                if (isSuccess) {
                    // The timer is cancelled before the update so the periodic task does not run
                    // again once success is decided.
                    timer.cancel()
                    val success = updateInitialActionResult(
                        scene,
                        initialActionResults,
                        actionResult,
                        batchNo,
                        ActionExecuteStatus.EXECUTE_ACTION_RESULT_SUCCESS,
                        isSceneExecuteSuc,
                        updatedActionExecuteResults
                    )
                    L.i(
                        "ExecuteScene.execute",
                        "smartGuardian{batchNo: $batchNo} Mqtt802Flow send new data."
                    )
                    // trySend does not suspend, which this non-suspending callback needs. The list
                    // is copied into a new ArrayList so the receiver gets its own list rather than
                    // the shared initialActionResults. A closed or cancelled downstream only
                    // produces the error log below.
                    val sendResult = scope.trySend(
                        ArrayList<ActionExecuteResult>().apply {
                            for (item in this@MonitorMqtt802Flow.initialActionResults) {
                                add(item)
                            }
                        }
                    )
                    if (sendResult.isFailure) {
                        val t = sendResult.exceptionOrNull()
                        L.e(
                            "ExecuteScene.execute",
                            "smartGuardian{batchNo: $batchNo} Downstream has been cancelled or failed, t: ${t?.message}"
                        )
                    }
                    // Reports the result returned by updateInitialActionResult. The third argument
                    // is true when the scene has a non-empty gwId.
                    ExecuteAnalysisUtil.analysisActionExecuteResult(
                        scene.sceneId,
                        success.action,
                        scene.gwId.isNullOrEmpty().not(),
                        success.executeStatus
                    )
                    // Closing the channel ends the flow for the collector and lets awaitClose
                    // below run its cleanup.
                    scope.channel.close()
                }
            }
        }
        // If no channel instance is available, nothing is registered, so no 802 message can end
        // the wait.
        val instance = getMqttChannelInstance()
        instance?.registerMqttRetainChannelListener(mqtt400Listener)
        L.i(
            "ExecuteScene.execute",
            "smartGuardian{batchNo: $batchNo} start monitorMqtt802 for: ${action.actionDisplayNew}-${action.entityName}"
        )
        // Suspends until the channel is closed or the collector cancels. The listener is
        // unregistered here in either case.
        scope.awaitClose {
            getMqttChannelInstance()?.unRegisterMqttRetainChannelListener(mqtt400Listener)
            L.i(
                "ExecuteScene.execute",
                "smartGuardian{batchNo: $batchNo} stop monitorMqtt802."
            )
        }
    }
}
