/*
 * Keeps pending publish tasks; a failure looks up the task by id, removes it, passes the error
 * code and message to its callback and logs the id. Null or empty ids are ignored.
 */
package com.calverex.smart.camera.middleware

import com.calverex.smart.sdk.api.IResultCallback
import java.util.ArrayList

class DpPublishCallManager {

    private val pendingTasks: ArrayList<DpPublishTask> = arrayListOf()
    fun failPublish(taskId: String?, errorCode: String?, errorMessage: String?) {
        if (taskId.isNullOrEmpty()) {
            return
        }
        val dpTask = pendingTasks.firstOrNull { it.id == taskId }
        dpTask?.let {
            // Removing the task before the callback runs means a repeated failure for the same id
            // finds nothing and does nothing.
            pendingTasks.remove(it)
            val callback: IResultCallback? = it.callback
            callback?.onError(errorCode, errorMessage)
            LogUtil.log(StringBuilder(), it.id, " onPublishDpsFail", "DPPublishCallManager")
        }
    }
}
