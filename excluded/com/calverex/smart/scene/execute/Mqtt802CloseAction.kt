/*
 * Function object suited to awaitClose: invoking it unregisters the stored listener from the MQTT
 * channel instance, which is skipped when that instance is null, and logs the close with its batch
 * number.
 */
package com.calverex.smart.scene.execute

import com.calverex.smart.android.common.utils.L
import com.calverex.smart.android.mqtt.IThingMqttRetainChannelListener

internal class Mqtt802CloseAction(
    val listener: IThingMqttRetainChannelListener,
    val batchNo: Int
) : () -> Unit {
    override fun invoke() {
        unRegisterListener()
    }

    fun unRegisterListener() {
        getMqttChannelInstance()
            ?.unRegisterMqttRetainChannelListener(listener)
        L.e(
            "ExecuteScene.execute",
            "smartGuardian{batchNo: $batchNo} monitorMqtt802 close."
        )
    }
}
