package com.calverex.smart.camera.ipccamerasdk.dp;

import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.calverex.smart.android.device.bean.SchemaBean;
import com.calverex.smart.home.sdk.ThingHomeSdk;
import com.calverex.smart.sdk.bean.DeviceBean;

import java.util.Map;

/**
 * A device's DPs by code, from the SDK's device cache: the product schema gives the code's DP id.
 */
public final class DpStaticHelper {
    /**
     * No instances: the class has only static helpers.
     */
    private DpStaticHelper() {
    }

    public static boolean isDPSupport(String devId, String dpCode) {
        return dpId(ThingHomeSdk.getDataInstance().getDeviceBean(devId), dpCode) != null;
    }

    /**
     * The DP's value as the given type; null when the device has no such DP or no value for it.
     */
    public static <T> T getCurrentValue(String devId, String dpCode, Class<T> type) {
        DeviceBean device = ThingHomeSdk.getDataInstance().getDeviceBean(devId);
        String id = dpId(device, dpCode);
        // A non-null id means the device was found, so getDps is only called on a real device.
        Map<String, Object> dps = id == null ? null : device.getDps();
        // A missing key gives null, and casting null gives null, so an unset DP and an unknown DP
        // look the same to the caller.
        return dps == null ? null : TypeUtils.cast(dps.get(id), type, ParserConfig.getGlobalInstance());
    }

    private static String dpId(DeviceBean device, String dpCode) {
        if (device != null) {
            for (SchemaBean schema : device.getSchemaMap().values()) {
                // dpCode is the receiver, so a schema with a null code is skipped. The first match
                // wins.
                if (dpCode.equals(schema.getCode())) {
                    return schema.getId();
                }
            }
        }
        return null;
    }
}
