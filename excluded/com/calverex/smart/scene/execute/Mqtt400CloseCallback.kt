/*
 * Called when MQTT 400 monitoring for an action ends: it unregisters its retain-channel listener
 * from mqttChannelInstance, if one exists, and logs the close with the batch number and identity
 * id.
 */
package com.calverex.smart.scene.execute

import com.calverex.smart.android.common.utils.L
import com.calverex.smart.android.mqtt.IThingMqttRetainChannelListener
import com.calverex.smart.scene.execute.model.ActionExecuteResult

internal class Mqtt400CloseCallback(
    private val listener: IThingMqttRetainChannelListener,
    private val batchNo: Int,
    private val actionResult: ActionExecuteResult
) : () -> Unit {

    override fun invoke() {
        val mqttChannel = mqttChannelInstance
        // With no channel instance, unregistering is skipped but the close is still logged.
        if (mqttChannel != null) {
            mqttChannel.unRegisterMqttRetainChannelListener(listener)
        }
        L.e("ExecuteScene.execute", "ai_energy Action{batchNo: $batchNo} identityId:${actionResult.identityId} monitorMqtt400 close.")
    }
}
