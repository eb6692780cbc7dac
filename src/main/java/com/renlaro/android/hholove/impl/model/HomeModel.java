/*
 * Holds one home's state: the SDK home handle, the home bean, and a mutable list of device models.
 * It also receives that home's status events. observeDevices builds an RxJava chain that
 * subscribes on HomeRepository.scheduler, flat-maps through HomeListFunction, and applies
 * HomeDeviceUpdater on each item and again as the final mapper. Device additions are sent as JSON
 * to the Flutter event sink, and removals are passed to HomeEventChannelHandler. destroy
 * unregisters the listener, releases homeApi and clears the state.
 */
package com.renlaro.android.hholove.impl.model;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.annimon.stream.iterator.LazyIterator;
import com.renlaro.android.hholove.impl.IDeviceModel;
import com.renlaro.android.hholove.impl.IHomeModel;
import com.renlaro.android.hholove.impl.flutter.HomeEventChannelHandler;
import com.renlaro.android.hholove.impl.flutter.TuyaPlugin;
import com.renlaro.android.hholove.impl.repository.HomeListFunction;
import com.renlaro.android.hholove.impl.repository.HomeRepository;
import com.calverex.smart.home.sdk.ThingHomeSdk;
import com.calverex.smart.home.sdk.api.IThingHome;
import com.calverex.smart.home.sdk.api.IThingHomeStatusListener;
import com.calverex.smart.home.sdk.bean.HomeBean;
import com.calverex.smart.sdk.bean.DeviceBean;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.internal.operators.observable.ObservableCreate;
import io.reactivex.rxjava3.internal.operators.observable.ObservableDoOnEach;
import io.reactivex.rxjava3.internal.operators.observable.ObservableMap;
import io.reactivex.rxjava3.internal.operators.observable.ObservableSubscribeOn;
import io.reactivex.rxjava3.internal.schedulers.ExecutorScheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class HomeModel implements IHomeModel, IThingHomeStatusListener {
    public IThingHome homeApi;
    public final ArrayList<IDeviceModel> devices = new ArrayList<>();
    public HomeBean homeBean;

    @Override
    @NonNull
    public final List<IDeviceModel> getDevices() {
        // Callers get the list itself: the event handler removes a device's model from it.
        return devices;
    }

    /**
     * Returns the first model that passes both filters, or null when none does. The annimon Stream
     * is lazy, so elements after the first match are not tested.
     */
    @Override
    public final IDeviceModel getDeviceById(String deviceId) {
        Stream stream;
        if (devices == null) {
            List<Object> list = Collections.emptyList();
            list.getClass();
            stream = Stream.of(list);
        } else {
            stream = Stream.of(devices);
        }
        Iterator iterator = stream.filter(new DeviceModelFilter(0)).filter(new AddDeviceDispatcher(deviceId, 5)).iterator();
        Optional result;
        if (iterator.hasNext()) {
            result = Optional.of(iterator.next());
        } else {
            result = Optional.empty();
        }
        Object obj = result.orElse(null);
        return (IDeviceModel) (obj == null ? null : obj);
    }

    /**
     * Observable.create runs DeviceSortSubscriber again for each subscription, so nothing happens
     * until something subscribes.
     */
    @Override
    public final Observable createDeviceObservable(ArrayList list) {
        return Observable.create(new DeviceSortSubscriber(this, list));
    }

    @Override
    public final @NonNull ObservableMap observeDevices() {
        Observable create = Observable.create(new HomeListFunction(0));
        ExecutorScheduler scheduler = HomeRepository.scheduler;
        // Fails with "scheduler is null" when the chain is built, not when it is subscribed, if
        // HomeRepository has no scheduler.
        Objects.requireNonNull(scheduler, "scheduler is null");
        // maxConcurrency Integer.MAX_VALUE puts no limit on how many inner observables from
        // HomeListFunction(2) are merged at once.
        Observable each = new ObservableSubscribeOn<>(create, scheduler)
                .flatMap(new HomeListFunction(2), Integer.MAX_VALUE)
                .doOnNext(new HomeDeviceUpdater(this, 1));
        HomeDeviceUpdater mapper = new HomeDeviceUpdater(this, 0);
        return new ObservableMap<>(each, mapper);
    }

    @Override
    public final HomeBean getHome() {
        return homeBean;
    }

    /**
     * Needs a non-null homeApi and sets it to null, so it must run only once per home, on the UI
     * thread.
     */
    @UiThread
    public final void destroy() {
        homeApi.unRegisterHomeStatusListener(this);
        homeApi.onDestroy();
        homeApi = null;
        devices.clear();
        homeBean = null;
    }

    /**
     * Does nothing when no Flutter listener has set eventSink. Otherwise it sends
     * {"type":"addDevice","deviceId":…,"device":…}, built from the SDK's cached bean after marking
     * it online.
     */
    @Override
    public final void onDeviceAdded(String deviceId) {

        HomeEventChannelHandler handler = HomeEventChannelHandler.getInstance();
        Log.e("print", "onDeviceAdded: " + deviceId);
		if (handler.eventSink == null) {
            return;
		}
        try {
            DeviceBean deviceBean = ThingHomeSdk.getDataInstance().getDeviceBean(deviceId);
            deviceBean.setIsOnline(true);
            JSONObject json = new JSONObject();
            json.put("type","addDevice");
            json.put("deviceId",deviceId);
            
            json.put("device",TuyaPlugin.toDeviceJson(deviceBean,deviceBean.getDps()));
            handler.eventSink.success(json);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public final void onDeviceRemoved(String deviceId) {
        HomeEventChannelHandler.getInstance().onRemoved(deviceId);
    }

    /**
     * Group and mesh events are ignored.
     */
    @Override
    public final void onGroupAdded(long groupId) {
    }

    @Override
    public final void onGroupRemoved(long groupId) {
    }

    @Override
    public final void onMeshAdded(String meshId) {

    }

}
