/*
 * Implements the login processor by wrapping each request in an Observable.create, so the SDK
 * operation runs only when something subscribes. loginOrRegister and registerAccount both pass 1,
 * while process passes 0.
 */
package com.renlaro.android.hholove.impl

import com.renlaro.android.common.login.api.ILoginProcessor
import com.renlaro.android.common.login.api.IUserProfileModel
import com.calverex.smart.home.sdk.ThingHomeSdk
import io.reactivex.rxjava3.core.Observable

class TuyaLoginProcessor : ILoginProcessor {
    override fun loginOrRegister(model: IUserProfileModel): Observable<IUserProfileModel> {
        // The last argument picks the operation: 0 is logout, any other is login or register.
        return Observable.create(TuyaLoginSubscriber(this, model, 1))
    }

    override fun isLoggedIn(): Boolean {
        // Reads the SDK's current login state directly, without creating an Observable.
        return ThingHomeSdk.getUserInstance().isLogin
    }

    override fun process(model: IUserProfileModel): Observable<IUserProfileModel> {
        return Observable.create(TuyaLoginSubscriber(this, model, 0))
    }

    override fun registerAccount(model: IUserProfileModel): Observable<IUserProfileModel> {
        return Observable.create(TuyaLoginSubscriber(this, model, 1))
    }
}
