/*
 * Observable source that sends the given device order to the home SDK for the model's current
 * home. It reports the outcome through DeviceSortCallback.
 */
package com.renlaro.android.hholove.impl.model;

import com.calverex.smart.home.sdk.api.IThingHome;

import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

import java.util.ArrayList;

public final class DeviceSortSubscriber implements ObservableOnSubscribe {
    public final ArrayList devices;
    public final HomeModel model;

    public DeviceSortSubscriber(HomeModel model, ArrayList devices) {
        this.model = model;
        this.devices = devices;
    }

    @Override
    public final void subscribe(ObservableEmitter emitter) {
        HomeModel model = this.model;
        IThingHome homeApi = model.homeApi;
        // Requires homeBean and homeApi to be set, as HomeDeviceUpdater.accept does. The id is
        // sent as a decimal string, for example 42 becomes "42".
        String homeId = Long.toString(model.homeBean.getHomeId());
        DeviceSortCallback callback = new DeviceSortCallback(emitter);
        homeApi.sortDevInHome(homeId, this.devices, callback);
    }
}
