/*
 * Keeps a HomeModel's device list in step with HomeBean updates. As a consumer it switches to the
 * bean's home, registers the home as status listener, and rebuilds the list from owned and shared
 * devices. It reuses DeviceModel objects with a matching devId and releases models whose devices
 * disappeared. In mode 0, apply returns the home's device list; in other modes it turns one
 * DeviceBean into a reused or new DeviceModel.
 */
package com.renlaro.android.hholove.impl.model;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.renlaro.android.hholove.impl.IDeviceModel;
import com.calverex.smart.home.sdk.ThingHomeSdk;
import com.calverex.smart.home.sdk.bean.HomeBean;
import com.calverex.smart.sdk.bean.DeviceBean;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class HomeDeviceUpdater implements Function, Consumer, com.annimon.stream.function.Function {
    public final HomeModel home;
    public final int mode;

    public HomeDeviceUpdater(HomeModel home, int mode) {
        this.mode = mode;
        this.home = home;
    }

    @Override
    public void accept(Object value) {
        HomeBean bean = (HomeBean) value;
        HomeModel home = this.home;
        ArrayList devices = home.devices;
        // A null bean leaves all home state untouched.
        if (bean == null) {
            return;
        }
        HomeBean current = home.homeBean;
        // A different home id triggers destroy on the old home first. The first bean, arriving
        // with no current home, skips this.
        if (current != null && current.getHomeId() != bean.getHomeId()) {
            home.destroy();
        }

        home.homeBean = bean;
        List<DeviceBean> sharedDeviceList = bean.getSharedDeviceList();
        home.homeApi = ThingHomeSdk.newHomeInstance(home.homeBean.getHomeId());
        // Unregistering before registering keeps the listener from being added twice when the same
        // home arrives again.
        home.homeApi.unRegisterHomeStatusListener(home);
        home.homeApi.registerHomeStatusListener(home);
        // Owned devices come first and shared ones follow, and the rebuilt list keeps that order.
        // The mode-1 filter drops null beans before mapping.
        ArrayList allDevices = new ArrayList<>(home.homeBean.getDeviceList());
        allDevices.addAll(sharedDeviceList);
        List updated = (List) Stream.of(allDevices)
                .filter(new DeviceModelFilter(1))
                .map(new HomeDeviceUpdater(home, 2))
                .collect(Collectors.toList());

        // Release models whose devices are no longer in the home.
        Iterator removed = Stream.ofNullable(devices)
                .filter(new DeviceModelFilter(2))
                .map(new DeviceModelFilter(3))
                .filter(new AddDeviceDispatcher(updated, 6))
                .iterator();
        while (removed.hasNext()) {
            ((DeviceModel) removed.next()).release();
        }

        // The same list object is cleared and refilled rather than replaced, so every holder of
        // home.devices sees the new contents.
        devices.clear();
        devices.addAll(updated);
    }

    @Override
    public Object apply(Object value) {
        switch (this.mode) {
            case 0:
                HomeBean bean = (HomeBean) value;
                return this.home.devices;
            default:
                DeviceBean device = (DeviceBean) value;
                ArrayList devices = this.home.devices;
                // The first model with the same devId (case-insensitive) gets the new bean, so its
                // identity survives the update. Otherwise a new DeviceModel is created.
                Iterator matches = Stream.ofNullable(devices).filter(new DeviceIdMatcher(device)).iterator();
                IDeviceModel model = (IDeviceModel) (matches.hasNext() ? matches.next() : null);
                if (model instanceof DeviceModel) {
                    ((DeviceModel) model).deviceBean = device;
                } else {
                    model = new DeviceModel(device);
                }
                return model;
        }
    }
}
