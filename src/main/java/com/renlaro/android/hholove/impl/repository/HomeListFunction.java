/*
 * Builds the home-loading pipeline from one mode-switched class. As a source, mode 0 queries the
 * account's home list and other modes create a default home. As a one-argument function, it turns
 * that list into one stream of home detail, creating a home when the list is empty. As a
 * two-argument function, it merges two home beans' devices. The list function runs on the output
 * of the mode 0 query, and its zip chain uses the merge function, so the subscriber receives a
 * single HomeBean whose device list spans all the homes.
 */
package com.renlaro.android.hholove.impl.repository;

import androidx.annotation.NonNull;

import com.elvishew.xlog.XLog;
import com.renlaro.android.commonbase.exception.RxException;
import com.calverex.smart.home.sdk.ThingHomeSdk;
import com.calverex.smart.home.sdk.bean.HomeBean;
import com.calverex.smart.home.sdk.callback.IThingGetHomeListCallback;
import com.calverex.smart.home.sdk.callback.IThingHomeResultCallback;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.BiFunction;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.internal.operators.observable.ObservableEmpty;
import io.reactivex.rxjava3.internal.operators.observable.ObservableZip;
import io.reactivex.rxjava3.internal.schedulers.ExecutorScheduler;

import java.util.ArrayList;
import java.util.List;

public final class HomeListFunction implements ObservableOnSubscribe, Function, BiFunction {

    /**
     * subscribe only tests for 0; the values 1, 3 and 4 are the ones this class itself creates for
     * the create-home source and the zip merges.
     */
    public final int mode;

    public HomeListFunction(int mode) {
        super();
        this.mode = mode;
    }

    @Override
    public final void subscribe(@NonNull ObservableEmitter emitter) throws Throwable {
        int i = this.mode;
        if (i != 0) {
            ExecutorScheduler executor = HomeRepository.scheduler;
            // Creates a home named homebase at latitude and longitude 0 with no rooms. The
            // callback emits the new bean and completes, or emits an RxException carrying the
            // SDK's code.
            ThingHomeSdk.getHomeManagerInstance().createHome("homebase", 0.0d, 0.0d, "homebase", new ArrayList<>(), new IThingHomeResultCallback() {
                @Override // com.calverex.smart.home.sdk.callback.IThingHomeResultCallback
                public final void onSuccess(HomeBean homeBean) {
                    XLog.i("[HOME] [createHome:onSuccess ]");
                    emitter.onNext(homeBean);
                    emitter.onComplete();
                }

                @Override // com.calverex.smart.home.sdk.callback.IThingHomeResultCallback
                public final void onError(String errorCode, String errorMessage) {
                    XLog.e("[HOME] [createHome:onError errorCode:" + errorCode + " msg:" + errorMessage + "]");
                    RxException exception = new RxException(errorMessage).setCode(errorCode);
                    emitter.onError(exception);
                }
            });
            return;
        }
        ExecutorScheduler executor2 = HomeRepository.scheduler;
        // The whole list arrives in one onNext, so downstream sees a single List value and then
        // completion.
        ThingHomeSdk.getHomeManagerInstance().queryHomeList(new IThingGetHomeListCallback() {
            @Override // com.calverex.smart.home.sdk.callback.IThingGetHomeListCallback
            public final void onSuccess(List<HomeBean> list) {
                XLog.i("[HOME] [queryHomeList:onSuccess ]");
                emitter.onNext(list);
                emitter.onComplete();
            }

            @Override // com.calverex.smart.home.sdk.callback.IThingGetHomeListCallback
            public final void onError(String errorCode, String errorMessage) {
                XLog.e("[HOME] [queryHomeList:onError errorCode:" + errorCode + " msg:" + errorMessage + "]");
                RxException exception = new RxException(errorMessage).setCode(errorCode);
                emitter.onError(exception);
            }
        });
    }

    @Override // io.reactivex.rxjava3.functions.BiFunction
    public final Object apply(Object obj, Object obj2) {
        HomeBean left = (HomeBean) obj;
        HomeBean right = (HomeBean) obj2;
        // Both branches merge in place: the right bean's unseen devices are appended to the left
        // bean, which is returned as the running result.
        switch (this.mode) {
            case 3:
                HomeRepository.mergeHomeBeans(left, right);
                return left;
            default:
                HomeRepository.mergeHomeBeans(left, right);
                return left;
        }
    }

    @Override // io.reactivex.rxjava3.functions.Function
    public final Object apply(Object obj) {
        List list = (List) obj;
        ExecutorScheduler executor = HomeRepository.scheduler;
        // With no homes, the stream falls through to creating one, so downstream still gets a
        // HomeBean.
        if (list == null || list.size() == 0) {
            return Observable.create(new HomeListFunction(1));
        }
        ArrayList homeRoomObservables = new ArrayList();
        // Observable.create is lazy, so the per-home SDK calls run only when the returned stream
        // is subscribed.
        for (HomeBean homeBean : (List<HomeBean>) list) {
            long homeId = homeBean.getHomeId();
            homeRoomObservables.add(Observable.create(new HomeDetailFunction(homeId, 0)));
        }
        if (homeRoomObservables.size() == 1) {
            return (Observable) homeRoomObservables.get(0);
        }
        if (homeRoomObservables.size() < 2) {
            return ObservableEmpty.INSTANCE;
        }
        // Each detail source emits once, so each zip emits once. Example: homes A, B and C give
        // zip(zip(A, B), C); A first gains B's unseen devices, then C's, and the merged A is
        // emitted.
        Observable zip = Observable.zip((ObservableSource) homeRoomObservables.get(0), (ObservableSource) homeRoomObservables.get(1), new HomeListFunction(3));
        for (int i = 2; i < homeRoomObservables.size(); i++) {
            zip = Observable.zip(zip, (ObservableSource) homeRoomObservables.get(i), new HomeListFunction(4));
        }
        return zip;
    }
}
