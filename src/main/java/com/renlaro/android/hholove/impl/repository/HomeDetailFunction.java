/*
 * Provides one RxJava callback class whose behavior is chosen by an integer mode. As a subscribe
 * source, mode 0 fetches one home's detail from the home SDK and emits the bean, while any other
 * mode clears the cached login user. As a function, mode 1 wraps the incoming profile in another
 * source, and any other mode returns a source that runs this class in mode 3, which clears the
 * cache. In the clearing paths the homeId field doubles as the cache revision.
 */
package com.renlaro.android.hholove.impl.repository;

import androidx.annotation.NonNull;

import com.elvishew.xlog.XLog;
import com.renlaro.android.commonbase.exception.RxException;
import com.renlaro.android.common.login.api.IUserProfileModel;
import com.calverex.smart.home.sdk.ThingHomeSdk;
import com.calverex.smart.home.sdk.bean.HomeBean;
import com.calverex.smart.home.sdk.callback.IThingHomeResultCallback;
import com.calverex.smart.sdk.bean.DeviceBean;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.internal.schedulers.ExecutorScheduler;

import java.util.List;

public final class HomeDetailFunction implements ObservableOnSubscribe, Function {
    /**
     * Selects the branch in both subscribe and apply: only 0 fetches detail in subscribe, and only
     * 1 takes the profile path in apply.
     */
    public final int mode;
    public final long homeId;

    public HomeDetailFunction(long homeId, int mode) {
        super();
        this.mode = mode;
        this.homeId = homeId;
    }

    @Override // io.reactivex.rxjava3.core.ObservableOnSubscribe
    public final void subscribe(@NonNull ObservableEmitter emitter) throws Throwable {
        switch (this.mode) {
            case 0:
                ExecutorScheduler executor = HomeRepository.scheduler;
                // The SDK answers asynchronously, so the emitter is finished from its callback,
                // which ends the stream either with the bean and completion or with an error.
                ThingHomeSdk.newHomeInstance(this.homeId).getHomeDetail(new IThingHomeResultCallback() {
                    @Override // com.calverex.smart.home.sdk.callback.IThingHomeResultCallback
                    public final void onSuccess(HomeBean bean) {
                        List<DeviceBean> deviceList = bean.getDeviceList();
                        XLog.i("[HOME] [getHomeDetail:onSuccess ]" + deviceList);
                        emitter.onNext(bean);
                        emitter.onComplete();
                    }

                    @Override // com.calverex.smart.home.sdk.callback.IThingHomeResultCallback
                    public final void onError(String errorCode, String errorMessage) {
                        XLog.e("[HOME] [getHomeDetail:onError errorCode:" + errorCode + " msg:" + errorMessage + "]");
                        // Wrapping the SDK's string code into RxException keeps it available to
                        // the subscriber's error handler.
                        RxException exception = new RxException(errorMessage).setCode(errorCode);
                        emitter.onError(exception);
                    }
                });
                return;
            default:
                // Here homeId is used as the expected revision: the clear is skipped if the profile
                // changed since then. True is still emitted either way.
                UserProfileCacheHelper.clearLoginUser(this.homeId);
                emitter.onNext(Boolean.TRUE);
                emitter.onComplete();
                return;
        }
    }

    @Override // io.reactivex.rxjava3.functions.Function
    public final Object apply(Object obj) {
        // The cast runs in every mode, so an input that is not a profile throws ClassCastException
        // even in the default branch that ignores it.
        IUserProfileModel userProfileModel = (IUserProfileModel) obj;
        switch (this.mode) {
            case 1:
                return Observable.create(new androidx.media3.exoplayer.upstream.experimental.a_2(userProfileModel, this.homeId));
            default:
                // Example: with homeId 7, the returned source calls clearLoginUser(7) on
                // subscribe, which removes the cache only if the revision is still 7, and then
                // emits true.
                return Observable.create(new HomeDetailFunction(this.homeId, 3));
        }
    }
}
