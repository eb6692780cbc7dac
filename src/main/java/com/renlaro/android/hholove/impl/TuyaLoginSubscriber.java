/*
 * Signs a user profile in or out through ThingHomeSdk and maps the home list afterwards. As an
 * Observable source, mode 0 logs out and any other mode logs in or registers with the profile's
 * uid, country code and password. Each path passes the emitter and the profile to an SDK callback
 * object. As a Function, mode 2 takes the fetched home list and yields an Observable of the
 * profile, fetching homes first when the list is empty. Any other mode ignores its HomeBean input
 * and returns the profile itself.
 */
package com.renlaro.android.hholove.impl;

import android.text.TextUtils;

import com.elvishew.xlog.XLog;
import com.renlaro.android.common.login.api.IUserProfileModel;
import com.renlaro.android.hholove.impl.repository.HomeListFunction;
import com.renlaro.android.hholove.impl.repository.HomeRepository;
import com.renlaro.android.sls.module.api.SlsApi;
import com.calverex.smart.home.sdk.ThingHomeSdk;
import com.calverex.smart.home.sdk.bean.HomeBean;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.internal.operators.observable.ObservableMap;
import io.reactivex.rxjava3.internal.schedulers.ExecutorScheduler;

import java.util.List;

public final class TuyaLoginSubscriber implements ObservableOnSubscribe<IUserProfileModel>, Function {
    public final int mode;
    public final IUserProfileModel profile;

    public TuyaLoginSubscriber(IUserProfileModel profile, int mode) {
        this.mode = mode;
        this.profile = profile;
    }

    @Override
    public void subscribe(ObservableEmitter<IUserProfileModel> emitter) {
        switch (mode) {
            case 0:
                ThingHomeSdk.getUserInstance().logout(new TuyaLogoutCallback(emitter, this.profile));
                return;
            default:
                IUserProfileModel userProfileModel = this.profile;
                // TextUtils.isEmpty is true for both null and "", so a missing or blank uid,
                // country code or password stops the login before any SDK call.
                if (TextUtils.isEmpty(userProfileModel.getUid()) || TextUtils.isEmpty(userProfileModel.getCountryCode()) || TextUtils.isEmpty(userProfileModel.getPassword())) {
                    XLog.e("[ TuYaSDK ] [ loginOrRegister:onError tuya login error cause userProfileModel is null]");
                    // The error reaches subscribers before the failure is also reported to SLS
                    // under TUYA_LOGIN_ERROR.
                    emitter.onError(new RuntimeException("tuya login error cause userProfileModel is null"));
                    SlsApi.get().sendLog("TUYA_LOGIN_ERROR", "userProfileModel is null", "tuya login error cause userProfileModel is null", null, null, null);
                    return;
                }
                XLog.i("[ TuYaSDK ] [ loginOrRegister ]");
                ThingHomeSdk.getUserInstance().loginOrRegisterWithUid(userProfileModel.getCountryCode(), userProfileModel.getUid(), userProfileModel.getPassword(), new TuyaLoginCallback(emitter, userProfileModel));
                return;
        }
    }

    @Override
    public Object apply(Object obj) {
        switch (mode) {
            case 2:
                List<HomeBean> list = (List) obj;
                // An empty or null home list starts HomeListFunction mode 1 and maps its result
                // back to the profile using mode 3, so both paths emit the same profile.
                if (list == null || list.size() == 0) {
                    ExecutorScheduler scheduler = HomeRepository.scheduler;
                    Observable create = Observable.create(new HomeListFunction(1));
                    return new ObservableMap<>(create, new TuyaLoginSubscriber(this.profile, 3));
                }
                return Observable.just(this.profile);
            default:
                // The cast makes a non-HomeBean input fail with ClassCastException; the home
                // itself is not used.
                HomeBean homeBean = (HomeBean) obj;
                return this.profile;
        }
    }

    /**
     * The processor argument is not stored.
     */
    public TuyaLoginSubscriber(TuyaLoginProcessor processor, IUserProfileModel profile, int mode) {
        // Modes behave exactly as with the two-argument constructor.
        this.mode = mode;
        this.profile = profile;
    }
}
