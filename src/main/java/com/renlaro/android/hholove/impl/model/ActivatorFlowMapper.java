/*
 * Turns an upstream item into the Observable for the next pairing step, based on the mode fixed at
 * construction. Mode 0 takes a MultiModeActivatorBean and returns a cold Observable that starts
 * the multi-mode activator through AddDeviceDispatcher once subscribed. Any other mode takes a
 * ScanDeviceBean, fetches its product info through DeviceInfoSubscriber, and maps that info into a
 * pair of scan bean and info.
 */
package com.renlaro.android.hholove.impl.model;

import com.elvishew.xlog.XLog;
import com.calverex.smart.android.ble.api.ScanDeviceBean;
import com.calverex.smart.sdk.bean.MultiModeActivatorBean;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.internal.operators.observable.ObservableMap;

public final class ActivatorFlowMapper implements Function {
    public final AddDeviceModel model;
    /**
     * Selects the branch in apply. 0 expects a MultiModeActivatorBean and any other value expects
     * a ScanDeviceBean, so a wrong input type fails with ClassCastException.
     */
    public final int mode;

    public ActivatorFlowMapper(AddDeviceModel model, int mode) {
        this.mode = mode;
        this.model = model;
    }

    @Override
    public final Object apply(Object value) {
        Object result;
        switch (this.mode) {
            case 0:
                MultiModeActivatorBean bean = (MultiModeActivatorBean) value;
                XLog.i("AddDeviceModel: Starting newMultiModeActivator for device: uuid=%s, mac=%s", bean.uuid, bean.mac);
                result = Observable.create(new AddDeviceDispatcher(this.model, bean));
                break;
            default:
                ScanDeviceBean scanBean = (ScanDeviceBean) value;
                String productId = scanBean.getProductId();
                String uuid = scanBean.getUuid();
                String mac = scanBean.getMac();
                Observable deviceInfo = Observable.create(new DeviceInfoSubscriber(this.model, productId, uuid, mac));
                AddDeviceDispatcher pairWithScan = new AddDeviceDispatcher(scanBean, 4);
                // ObservableMap applies the mode-4 dispatcher to each ConfigProductInfoBean from
                // deviceInfo, so downstream receives a Tuple2 of the scan bean and its product
                // info.
                result = new ObservableMap(deviceInfo, pairWithScan);
        }

        return result;
    }
}
