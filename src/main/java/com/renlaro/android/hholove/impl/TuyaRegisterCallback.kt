package com.renlaro.android.hholove.impl

import com.elvishew.xlog.XLog
import com.calverex.smart.android.user.api.ILoginCallback
import com.calverex.smart.android.user.bean.User

/**
 * Both callbacks always throw NullPointerException after logging, so neither outcome reaches a
 * subscriber.
 */
class TuyaRegisterCallback : ILoginCallback {
    override fun onError(code: String?, msg: String?) {
        XLog.e("[ TuYaSDK ] [ registerAccount:onError tuya sign up error code: $code msg: $msg]")
        RuntimeException("tuya sign up error code: $code msg: $msg").apply {
            // This callback has no emitter to report to
            throw NullPointerException()
        }
    }

    override fun onSuccess(user: User?) {
        XLog.i("[ TuYaSDK ] [ registerAccount:onSuccess ]")
        throw NullPointerException()
    }
}
