/*
 * Answers whether a device id behaves as a doorbell and sends it a wireless wake message. Both
 * paths look the device up through DeviceBeanLookup. The ability check always ends in the
 * callback's onSuccess. The wake path publishes through the camera instance taken from the SDK
 * home proxy, with a checksum of the device's local key as payload.
 */
package com.calverex.smart.camera.middleware;

import android.text.TextUtils;

import androidx.browser.trusted.StringConcat;

import com.calverex.smart.android.camera.sdk.ThingIPCSdk;
import com.calverex.smart.android.camera.sdk.api.IThingIPCDoorBellManager;
import com.calverex.smart.android.camera.sdk.api.IThingIPCDoorbell;
import com.calverex.smart.camera.ipccamerasdk.dp.DpStaticHelper;
import com.calverex.smart.camera.utils.chaos.CRC32;
import com.calverex.smart.camera.utils.chaos.IntToButeArray;
import com.calverex.smart.camera.utils.chaos.L;
import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.sdk.bean.DeviceBean;

public final class DoorbellImpl implements IThingIPCDoorbell {
    @Override
    public final IThingIPCDoorBellManager getIPCDoorBellManagerInstance() {
        return DoorBellManagerImpl.INSTANCE;
    }

    @Override
    public final void hasDoorbellAbility(String str, IThingDataCallback<Boolean> iThingDataCallback) {
        boolean hasAbility;
        boolean supported;
        DeviceBean deviceBean = DeviceBeanLookup.getDeviceBean(str);
        if (deviceBean != null) {
            // The device counts as a doorbell if any of the three doorbell data points is
            // supported or its category equals "ksdjml". The answer is false only when all four
            // checks fail.
            if (!DpStaticHelper.isDPSupport(str, "ipc_panel_doorbell") && !DpStaticHelper.isDPSupport(str, "ipc_doorbell_disturb") && !DpStaticHelper.isDPSupport(str, "doorbell_pic") && !TextUtils.equals("ksdjml", deviceBean.getCategory())) {
                supported = false;
            } else {
                supported = true;
            }
            hasAbility = supported;
        } else {
            L.e("ThingIPCDoorbell", "device bean is null");
            hasAbility = false;
        }
        // An unknown device still reports false through onSuccess rather than an error. With a
        // null callback the result is computed and dropped.
        if (iThingDataCallback != null) {
            iThingDataCallback.onSuccess(Boolean.valueOf(hasAbility));
        }
    }

    @Override
    public final void wirelessWake(String str) {
        DeviceBean deviceBean = DeviceBeanLookup.getDeviceBean(str);
        if (deviceBean != null && deviceBean.getLocalKey() != null) {
            // The payload is the CRC32 of the local key's bytes, converted to a byte array. The
            // topic is "m/w/" followed by the device id; for id "abc" that gives "m/w/abc".
            int checksum = CRC32.getChecksum(deviceBean.getLocalKey().getBytes());
            ThingIPCSdk.getHomeProxy().getCameraInstance().publishWirelessWake(StringConcat.concat("m/w/", str), IntToButeArray.intToByteArray(checksum));
            return;
        }
        // Reached when the device is unknown or has no local key; nothing is published.
        L.e("ThingIPCDoorbell", "wirelessWake err");
    }
}
