/*
 * Adapts the home SDK's login callback to an Rx emitter. A failure becomes a RuntimeException
 * carrying the SDK code and message. Success emits the model given at construction and completes,
 * ignoring the returned User.
 */
package com.renlaro.android.hholove.impl

import com.elvishew.xlog.XLog
import com.renlaro.android.common.login.api.IUserProfileModel
import com.renlaro.android.sls.module.api.SlsApi
import com.calverex.smart.android.user.api.ILoginCallback
import com.calverex.smart.android.user.bean.User
import io.reactivex.rxjava3.core.ObservableEmitter

class TuyaLoginCallback(
    private val emitter: ObservableEmitter<IUserProfileModel>,
    private val model: IUserProfileModel
) : ILoginCallback {
    override fun onError(code: String?, msg: String?) {
        XLog.e("[ TuYaSDK ] [ loginOrRegister:onError  tuya login error code: $code msg: $msg]")

        RuntimeException("tuya login error code: $code msg: $msg").apply {
            emitter.onError(this)
            // The code and message also go to SlsApi under TUYA_LOGIN_ERROR, after the emitter has
            // already failed.
            SlsApi.get().sendLog("TUYA_LOGIN_ERROR", code, msg, null, null, null)
        }
    }

    override fun onSuccess(user: User?) {
        XLog.i("[ TuYaSDK ] [ loginOrRegister:onSuccess ]")
        emitter.apply {
            onNext(model)
            onComplete()
        }
    }
}
