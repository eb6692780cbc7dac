/*
 * Observable source that, on each subscribe, asks the home SDK activator for device info by
 * product id, uuid and mac. It hands the answer to DeviceInfoCallback, which reports to the
 * emitter.
 */
package com.renlaro.android.hholove.impl.model;

import com.calverex.smart.home.sdk.ThingHomeSdk;
import com.calverex.smart.home.sdk.api.IThingDeviceActivator;

import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

public final class DeviceInfoSubscriber implements ObservableOnSubscribe {
    public final String productId;
    public final String uuid;
    public final String mac;

    /**
     * Only the three identifiers are kept; the model argument is not stored.
     */
    public DeviceInfoSubscriber(AddDeviceModel model, String productId, String uuid, String mac) {
        this.productId = productId;
        this.uuid = uuid;
        this.mac = mac;
    }

    @Override
    public final void subscribe(ObservableEmitter emitter) {
        IThingDeviceActivator activator = ThingHomeSdk.getActivatorInstance();
        DeviceInfoCallback callback = new DeviceInfoCallback(emitter);
        // Every subscription sends a fresh request, and nothing is cached between subscribers.
        activator.getActivatorDeviceInfo(this.productId, this.uuid, this.mac, callback);
    }
}
