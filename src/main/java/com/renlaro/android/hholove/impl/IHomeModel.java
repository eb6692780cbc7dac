package com.renlaro.android.hholove.impl;

import com.calverex.smart.home.sdk.bean.HomeBean;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's home and the models of its devices.
 */
public interface IHomeModel {
    /**
     * The device models the home holds now; the list is the one the model keeps.
     */
    List<IDeviceModel> getDevices();

    /**
     * The raw collection and Observable types in the calls below leave item and emission types
     * unchecked by the compiler.
     */
    IDeviceModel getDeviceById(String deviceId);

    /**
     * Sends a new order of the home's devices (DeviceAndGroupInHomeBean items); emits true when
     * the cloud took it.
     */
    Observable createDeviceObservable(ArrayList list);

    /**
     * Loads the user's homes with their devices and emits the device models.
     */
    Observable observeDevices();

    HomeBean getHome();
}
