/*
 * Releases the monitor of a group when invoked as a no-argument function value; the group id is
 * read from the ref at call time, so it reflects whatever group the ref holds then.
 */
package com.calverex.smart.scene.execute

import com.calverex.smart.android.common.utils.L
import com.calverex.smart.sdk.bean.GroupBean
import kotlin.jvm.internal.Ref

class GroupMonitorReleaseAction(
    private val groupDevice: Ref.ObjectRef<GroupBean>,
    private val batchNo: Int
) : () -> Unit {

    override fun invoke() {
        releaseGroupMonitor(groupDevice.element.id)
        L.i(
            "ExecuteScene.execute",
            "groupId{batchNo: $batchNo}: ${groupDevice.element.id} unRegisterGroupListener.",
        )
    }
}
