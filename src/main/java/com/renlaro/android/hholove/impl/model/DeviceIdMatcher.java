/*
 * Links a device list to one DeviceBean. As a predicate it matches device models by devId ignoring
 * case, and as a mapper it returns the stored bean for any list it receives.
 */
package com.renlaro.android.hholove.impl.model;

import com.annimon.stream.function.Predicate;
import com.renlaro.android.hholove.impl.IDeviceModel;
import com.calverex.smart.sdk.bean.DeviceBean;

import io.reactivex.rxjava3.functions.Function;

import java.util.List;

public final class DeviceIdMatcher implements Function, Predicate {
    public final DeviceBean device;

    public DeviceIdMatcher(DeviceBean device) {
        this.device = device;
    }

    @Override
    public Object apply(Object value) {
        List devices = (List) value;
        return this.device;
    }

    @Override
    public boolean test(Object value) {
        String devId = ((IDeviceModel) value).getDevice().devId;
        String otherDevId = this.device.devId;
        // Two null ids count as a match, while a null on only one side does not.
        if (devId == null) {
            return otherDevId == null;
        }
        return devId.equalsIgnoreCase(otherDevId);
    }
}
