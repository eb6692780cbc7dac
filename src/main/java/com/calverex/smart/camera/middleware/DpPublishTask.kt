package com.calverex.smart.camera.middleware

import com.calverex.smart.sdk.api.IResultCallback

/**
 * A DP publish waiting for its answer: the id it is settled by and the caller's callback.
 */
class DpPublishTask(val id: String, val callback: IResultCallback?)
