/*
 * Feeds sign-up results from the SDK's login callback interface into Rx events; unlike the login
 * and logout callbacks, it reports nothing to SlsApi on failure.
 */
package com.renlaro.android.hholove.impl

import com.elvishew.xlog.XLog
import com.renlaro.android.common.login.api.IUserProfileModel
import com.calverex.smart.android.user.api.ILoginCallback
import com.calverex.smart.android.user.bean.User
import io.reactivex.rxjava3.core.ObservableEmitter

/**
 * Bridges one Tuya sign-up to an Rx emitter, emitting the original model on success.
 */
class TuyaRegisterCallback(
    private val emitter: ObservableEmitter<IUserProfileModel>,
    private val model: IUserProfileModel
) : ILoginCallback {
    override fun onError(code: String?, msg: String?) {
        XLog.e("[ TuYaSDK ] [ registerAccount:onError tuya sign up error code: $code msg: $msg]")
        // The subscriber receives only this exception, so the SDK code and message travel in its
        // text.
        RuntimeException("tuya sign up error code: $code msg: $msg").apply {
            emitter.onError(this)
        }
    }

    /**
     * The returned User is dropped.
     */
    override fun onSuccess(user: User?) {
        XLog.i("[ TuYaSDK ] [ registerAccount:onSuccess ]")
        emitter.apply {
            onNext(model)
            onComplete()
        }
    }
}
