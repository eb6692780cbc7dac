/*
 * A startup task with priority 10 that sets up the home SDK, its camera SDK and Fresco when the
 * app starts. Background connection is enabled before init. SDK debug mode follows the app's debug
 * flag, and debug-level SDK logs go through P2PLogMapper. Camera logging is switched off, and push
 * is turned on last.
 */
package com.renlaro.android.hholove.impl

import android.app.Application
import android.util.Log
import com.blankj.utilcode.util.AppUtils
import com.elvishew.xlog.XLog
import com.facebook.drawee.backends.pipeline.Fresco
import com.renlaro.android.common.startup.api.IStartupTask
import com.calverex.smart.android.camera.sdk.ThingIPCSdk
import com.calverex.smart.home.sdk.ThingHomeSdk

class TuyaStartupTask : IStartupTask {
    override fun getPriority(): Int = 10

    override fun run(application: Application) {
        XLog.i("[ TuYaSDK ] [ init start ]")
        ThingHomeSdk.enableBackgroundConnect()
        ThingHomeSdk.init(application)
        ThingHomeSdk.setDebugMode(AppUtils.isAppDebug())
        ThingHomeSdk.setLogInterception(Log.DEBUG, P2PLogMapper(1))
        ThingIPCSdk.getCameraInstance().builderInstance.log.setLogEnabled(false)
        // Fresco initialization (the library's Fresco.initialize, which the build had inlined)
        Fresco.initialize(application)

        ThingHomeSdk.getPushInstance().setPushStatus(true, null)
        XLog.i("[ TuYaSDK ] [ init end ]")
    }


}
