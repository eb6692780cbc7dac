/*
 * Unregisters the batch's global device listener when invoked as a no-argument function value; if
 * the plugin or its event center is null, nothing is unregistered, but the log line is still
 * written.
 */
package com.calverex.smart.scene.execute

import com.calverex.smart.android.common.utils.L
import com.calverex.smart.interior.api.IThingDevicePlugin

class BatchMonitorUnregisterAction(
    private val plugin: IThingDevicePlugin?,
    private val callback: BatchMonitorDevListener,
    private val batchNo: Int
) : () -> Unit {

    override fun invoke() {
        plugin?.eventCenter?.unRegisterGlobalDevListener(callback)
        L.e(
            "ExecuteScene.execute",
            "batchDevice{batchNo: $batchNo} unRegisterGlobalDevListener."
        )
    }
}
