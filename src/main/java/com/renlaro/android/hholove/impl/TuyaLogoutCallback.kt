/*
 * Adapts the home SDK's logout callback to an Rx emitter. An error fails the stream with a
 * RuntimeException naming the code and message. Success emits the model passed in and completes.
 */
package com.renlaro.android.hholove.impl

import com.elvishew.xlog.XLog
import com.renlaro.android.common.login.api.IUserProfileModel
import com.renlaro.android.sls.module.api.SlsApi
import com.calverex.smart.android.user.api.ILogoutCallback
import io.reactivex.rxjava3.core.ObservableEmitter

class TuyaLogoutCallback(
    private val emitter: ObservableEmitter<IUserProfileModel>,
    private val model: IUserProfileModel
) : ILogoutCallback {
    override fun onError(code: String?, msg: String?) {
        XLog.e("[ TuYaSDK ] [ logout:onError tuya logout error code: $code msg: $msg]")
        RuntimeException("tuya logout error code: $code msg: $msg").apply {
            emitter.onError(this)
            // Sent to SlsApi under TUYA_LOGOUT_ERROR after the emitter is failed.
            SlsApi.get().sendLog("TUYA_LOGOUT_ERROR", code, msg, null, null, null)
        }
    }

    override fun onSuccess() {
        XLog.i("[ TuYaSDK ] [ logout:onSuccess ]")
        emitter.apply {
            onNext(model)
            onComplete()
        }
    }
}
