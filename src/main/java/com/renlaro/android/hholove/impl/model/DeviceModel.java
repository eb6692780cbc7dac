/*
 * Wraps one DeviceBean together with an SDK device handle created from its devId and registered
 * with HomeEventChannelHandler. A FeederCameraDeviceModel is added only when the bean's skills
 * contain "p2pType". release tears down the handle, the listener and any camera P2P session. Two
 * models are equal when their ids match ignoring case.
 */
package com.renlaro.android.hholove.impl.model;

import androidx.annotation.NonNull;

import com.elvishew.xlog.XLog;
import com.renlaro.android.hholove.impl.FeederCameraDeviceModel;
import com.renlaro.android.hholove.impl.IDeviceModel;
import com.renlaro.android.hholove.impl.flutter.HomeEventChannelHandler;
import com.calverex.smart.camera.middleware.p2p.IThingSmartCameraP2P;
import com.calverex.smart.home.sdk.ThingHomeSdk;
import com.calverex.smart.sdk.api.IThingDevice;
import com.calverex.smart.sdk.bean.DeviceBean;

import java.util.Map;

public class DeviceModel implements IDeviceModel {
    public final FeederCameraDeviceModel cameraModel;
    @NonNull
    public final IThingDevice thingDevice;
    @NonNull
    public DeviceBean deviceBean;

    /**
     * The listener is registered as soon as the model is built, so each model needs a matching
     * release call.
     */
    public DeviceModel(@NonNull DeviceBean deviceBean) {
        this.deviceBean = deviceBean;
        this.thingDevice = ThingHomeSdk.newDeviceInstance(deviceBean.devId);
        this.thingDevice.registerDevListener(HomeEventChannelHandler.getInstance());
        Map<String, Object> skills = this.deviceBean.getSkills();
        // Otherwise cameraModel stays null, so getCameraModel callers must handle null for devices
        // without "p2pType".
        if (skills != null && !skills.isEmpty() && skills.containsKey("p2pType")) {
            cameraModel = new FeederCameraDeviceModel(this);
        } else {
            cameraModel = null;
        }
    }

    @Override
    public final @NonNull String getId() {
        // A null devId is reported as "", so getId and equals never see null.
        String result = deviceBean.getDevId();
        if (result == null) {
            result = "";
        }
        return result;
    }

    @Override
    public final FeederCameraDeviceModel getCameraModel() {
        return this.cameraModel;
    }

    @Override
    public final @NonNull DeviceBean getDevice() {
        return this.deviceBean;
    }

    /**
     * The P2P reference is nulled after destroyP2P, so a later release skips the camera part
     * instead of destroying it twice.
     */
    public final void release() {
        thingDevice.onDestroy();
        thingDevice.unRegisterDevListener();
        FeederCameraDeviceModel cameraModel = this.cameraModel;
        if (cameraModel != null) {
            IThingSmartCameraP2P cameraP2P = cameraModel.cameraP2P;
            if (cameraP2P != null) {
                cameraP2P.destroyP2P();
                XLog.i("destroyP2P  ---------->>>  ");
                cameraModel.cameraP2P = null;
            }
        }
    }

    /**
     * Only the id decides equality, ignoring case: models for "ABC" and "abc" are equal, and two
     * beans with null devIds compare as "" and "".
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || getClass() != obj.getClass()) {
            return false;
        } else {
            DeviceModel deviceModel = (DeviceModel) obj;
            return deviceModel.getId().equalsIgnoreCase(getId());
        }
    }
}
