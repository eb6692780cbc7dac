/*
 * Cancels a doorbell call automatically once its ring time runs out. startCountdown posts a
 * delayed timeout on countdownHandler, measured from the call's own timestamp. When the timeout
 * fires, the call model is marked canceled, every DoorBellManagerImpl observer is told, and this
 * manager is removed.
 */
package com.calverex.smart.camera.middleware

import android.os.Handler
import com.calverex.smart.android.camera.sdk.bean.ThingDoorBellCallModel
import com.calverex.smart.android.network.util.TimeStampManager
import com.calverex.smart.camera.utils.chaos.L

class DoorBellManager {
    @JvmField
    val callModel = ThingDoorBellCallModel()
    @JvmField
    val uiHandler = Handler()
    @JvmField
    val countdownHandler = Handler()

    fun startCountdown() {
        // Clearing pending callbacks first means a repeated start keeps only one timeout.
        countdownHandler.removeCallbacksAndMessages(null)

        val devId = callModel.devId
        // The ring timeout comes from the data source in seconds, or the default if there is none,
        // and is turned into milliseconds.
        val timeoutTime = (DoorBellConfig.dataSource?.getDoorbellRingTimeOut(
            devId, DoorBellConfig.defaultTimeout
        ) ?: DoorBellConfig.defaultTimeout) * 1000

        // Time left of the ring timeout, counted from the call's timestamp
        val remaining = timeoutTime.toLong() - (TimeStampManager.instance().currentTimeStamp * 1000L - callModel.time)
        // Example: a 25 s timeout gives 25000 ms; now = 1000 s = 1000000 ms and call time = 990000
        // ms, so 15000 ms remain. A call time in the future is capped at 25000.
        val finalTime = if (remaining > timeoutTime.toLong()) timeoutTime.toLong() else remaining

        L.i(
            "ThingIPCDoorBellManager",
            "${callModel.messageId} doorbell countdown: $timeoutTime-(${TimeStampManager.instance().currentTimeStamp * 1000L}-${callModel.time})=${finalTime}"
        )
        countdownHandler.postDelayed({ onTimeout(this) }, finalTime)
    }

    companion object{
        private fun onTimeout(self:DoorBellManager){
            L.e("ThingIPCDoorBellManager", "${self.callModel.messageId} doorbell time out")
            self.callModel.setCanceled(true)
            for (observer in DoorBellManagerImpl.observers.toList()) {
                observer.doorBellCallDidCanceled(self.callModel, true)
            }
            DoorBellManagerImpl.removeCallModel(self)
        }
    }}
