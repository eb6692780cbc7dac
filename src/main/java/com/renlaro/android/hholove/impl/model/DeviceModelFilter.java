/*
 * Stream helper whose predicate depends on mode: 0 keeps non-null IDeviceModel, 1 keeps non-null
 * DeviceBean, and any other mode keeps DeviceModel instances. apply ignores mode and casts an
 * IDeviceModel to DeviceModel.
 */
package com.renlaro.android.hholove.impl.model;

import com.annimon.stream.function.Function;
import com.annimon.stream.function.Predicate;
import com.renlaro.android.hholove.impl.IDeviceModel;
import com.calverex.smart.sdk.bean.DeviceBean;

public final class DeviceModelFilter implements Predicate, Function {
    public final int mode;

    public DeviceModelFilter(int mode) {
        this.mode = mode;
    }

    @Override
    public Object apply(Object value) {
        IDeviceModel model = (IDeviceModel) value;
        // Class.cast throws ClassCastException for other IDeviceModel types, so HomeDeviceUpdater
        // runs a mode-2 filter before this map.
        return (DeviceModel) DeviceModel.class.cast(model);
    }

    @Override
    public boolean test(Object value) {
        switch (this.mode) {
            case 0:
                IDeviceModel model = (IDeviceModel) value;
                return model != null;
            case 1:
                DeviceBean bean = (DeviceBean) value;
                return bean != null;
            default:
                return (IDeviceModel) value instanceof DeviceModel;
        }
    }
}
