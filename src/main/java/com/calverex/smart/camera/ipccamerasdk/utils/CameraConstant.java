/*
 * Holds the camera SDK's shared constants and static helpers that turn a device record into a
 * rotation angle, a P2P or SDK type code, or a sub-device classification. The helpers read
 * DeviceBean data through the ThingIPCSdk home proxy and parse the "p2pType" skill, which may
 * arrive as Double, Float or Integer. Each parse catches its own exceptions and falls back to a
 * default code instead of throwing. getSdkProvider checks isSubDevice first, and isNvrDVRSubDevice
 * builds on isSubDevice plus a lookup of the parent device.
 */
package com.calverex.smart.camera.ipccamerasdk.utils;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.android.hholove.impl.P2PLogMapper;
import com.calverex.smart.android.camera.sdk.ThingIPCSdk;
import com.calverex.smart.android.camera.sdk.api.IThingIPCCore;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.sdk.bean.DeviceBean;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

@Keep
@SuppressWarnings("unused")
public final class CameraConstant {
    public final static String IPC_CAMERA_VERSION = "3.0.8";
    public static final String ERROR_AUDIO_TALK_DEFAULT = "-1";

    //====================================v1, v2, v3, eApiL，sdk类型
    public static final int SDK_PROVIDER_V1 = 1;
    public static final int SDK_PROVIDER_V2 = 2;
    public static final int SDK_PROVIDER_V3 = 3;
    public static final int SDK_PROVIDER_V4 = 4;
    public static final int SDK_PROVIDER_V6 = 6;
    /**
     * Shares the value 4 with SDK_PROVIDER_V4, so an int comparison cannot tell these two apart.
     */
    public static final int SDK_PROVIDER_EAPIL = 4;
    public static final int SDK_PROVIDER_VIRTUAL = 9;

    //====================sd state===============
    public static final String SDCARD_STATUS_NORMAL = "1";
    public static final String SDCARD_STATUS_ABNORMAL = "2";
    public static final String SDCARD_STATUS_NOTENOUGH = "3";
    public static final String SDCARD_STATUS_FORMATTING = "4";

    /**
     * Error codes are strings, so compare them with equals rather than as numbers.
     */
    public static final String ERROR_CODE_DATA_BROKEN = "11011";
    public static final String ERROR_CODE_TIMEOUT = "11012";
    public static final String ERROR_QUERY_NONE_DAY = "11013";
    public static final String ERROR_QUERY_ZERO_DAY = "11014";
    public static final String ERROR_MSG_DATA_BROKEN = "parse data error.";
    public static final String ERROR_MSG_TIMEOUT = "request timeout.";


    public static final int RECORD_SLICE_TYPE_UNKNOWN = -1;
    public static final int RECORD_SLICE_TYPE_NORMAL = 0;
    public static final int RECORD_SLICE_TYPE_AOV = 1;

    public static final int RECORD_SLICE_START_CODE_NORMAL = 0x00000014;
    public static final int RECORD_SLICE_START_CODE_AOV = 0x00000015;

    private static final String TAG = "[IPC] CameraConstant";

//====================IPC SDK THREAD PREFIX=========================
    public final static String IPC_SDK_THREAD_TAG = "ipcsdk-";

    /**
     * Same text as the literal key the P2P helpers below read from the skills map, so changing one
     * without the others breaks the lookup.
     */
    public static final String P2PTYPE = "p2pType";

    /**
     * These values equal the SDK_PROVIDER_V* constants of the same number, so getSdkProvider
     * results compare against either set.
     */
    public static final int P2P_1 = 1;
    public static final int P2P_2 = 2;
    public static final int P2P_4 = 4;
    public static final int P2P_6 = 6;



    /**
     * Private constructor keeps the class static-only.
     */
    private CameraConstant(){

    }

    /**
     * 获取摄像头方向
     */
    public static float getCameraRotateAngle(String devId) {
        // Stays 0 when the device is unknown, has no "fun" section, or any step inside the try
        // throws.
        float fAngle = 0;

        // This lookup runs outside the try, so an exception from the proxy reaches the caller.
        DeviceBean bean = ThingIPCSdk.getHomeProxy().getDataInstance().getDeviceBean(devId);
        if (bean != null) {
            try {
                Map<String, Object> panelConfig = bean.getPanelConfig();
                JSONObject jsonObject = new JSONObject(panelConfig);
                if (jsonObject.containsKey("fun")) {
                    JSONObject funObj = jsonObject.getJSONObject("fun");
                    // getInteger yields an Integer; if rotatePicture is absent, unboxing into int
                    // throws, the catch swallows it and 0 is returned. Example: rotatePicture 180
                    // gives 180.0f.
                    int rotatePicture = funObj.getInteger("rotatePicture");
                    fAngle = rotatePicture;
                    return fAngle;
                }
            } catch (Exception e) {
            }
        }

        return fAngle;
    }

    public static int getDeviceP2PType(Map<String, Object> skill) {
        // A null map gives 1; a Double such as 2.0 is cut to 2 by intValue.
        int types = P2P_1;

        if (skill != null) {
            try {
                Object object = skill.get("p2pType");
                if (object instanceof Double) {
                    types = ((Double) object).intValue();
                } else if (object instanceof Float) {
                    types = ((Float) object).intValue();
                } else {
                    // A missing key makes object null, so unboxing throws; a Long or String throws
                    // ClassCastException; both end in the catch and give 1.
                    types = (Integer) object;
                }
            } catch (Exception e) {
                e.printStackTrace();
                types = 1;//默认为 P2P1.0
            }
        }

        return types;
    }


    public static int getSdkProvider(DeviceBean bean) {
        int types = 0;

        // The checks run in a fixed order that sets precedence: null bean gives 0, sub-device 3,
        // virtual 9, then skills. A virtual sub-device therefore gets 3.
        if(bean == null){
            log("deviceBean is null");
            return types;
        }

        if(isSubDevice(bean)){
            return SDK_PROVIDER_V3;
        }
        if (bean.isVirtual()){
            return CameraConstant.SDK_PROVIDER_VIRTUAL;
        }

        if(bean.getSkills() == null){
            log("getSdkProvider skills is null");
            // 三代的skill在获取不了的时候兜底配置
            try {
                // Catching Throwable also covers linkage errors such as NoSuchMethodError from
                // isLocalDevice, after which the category check below decides.
                if (bean.isLocalDevice()){
                    types = P2P_2;
                    return types;
                }
            }catch (Throwable throwable){
                L.e(TAG,"new api,please upgrade home sdk");
            }

            // Without skills, only category "sp" maps to 1; everything else, including a missing
            // product, maps to 2.
            if (bean.getProductBean() != null && "sp".equals(bean.getProductBean().getCategory())) {
                types = P2P_1;
            }else {
                types = P2P_2;
            }
            return types;
        }

        try {
            Map<String, Object> skill = bean.getSkills();
            Object object = skill.get("p2pType");
            if (object instanceof Double) {
                types = ((Double) object).intValue();
            } else if (object instanceof Float) {
                types = ((Float) object).intValue();
            } else {
                types = (Integer) object;
            }
            //p2pType == 1 is p2p 1.0, p2pType == 2 is p2p 2.0
            if (P2P_1 == types) {
                types = P2P_1;
            } else {
                // Any p2pType other than 1 collapses here: 6.0 with uiName
                // "singleHalfFisheyeCamera" yields 4, otherwise 2, so this method never returns 6.
                if (!TextUtils.isEmpty(bean.getUiName()) && "singleHalfFisheyeCamera".equals(bean.getUiName())){
                    types = P2P_4;
                } else{
                    types = P2P_2;
                }
            }
        } catch (Exception e) {
            log(P2PLogMapper.appendMessage(e, new StringBuilder("getSdkProvider exception: ")));
            log("getSdkProvider error");
            // Unlike getDeviceP2PType, a missing or non-numeric p2pType ends here as 0, not 1.
            types = 0;
        }

        return types;
    }


    public static int getsdkProvider(Map<String, Object> skill) {
        int types = P2P_1;//默认为 P2P1.0
        // A null map gives 1, but a map lacking p2pType gives 2: the unboxing failure sets 0, then
        // the check below turns any non-1 value into 2. The result is only ever 1 or 2.
        if(skill == null){
            return types;
        }

        try{
            Object object = skill.get("p2pType");
            if (object instanceof Double) {
                types = ((Double) object).intValue();
            } else if (object instanceof Float) {
                types = ((Float) object).intValue();
            } else {
                types = (Integer) object;
            }
        }catch (Exception e){
            types = 0;
            e.printStackTrace();
        }
        if(P2P_1 != types){ //p2pType == 1 is p2p 1.0, p2pType == 2 is p2p 2.0
            types = P2P_2;
        }
        return types;
    }

    public static boolean isNvrDVRSubDevice(DeviceBean deviceBean) {
        if (!isSubDevice(deviceBean)) {
            return false;
        }

        DeviceBean gatewayDevice = null;

        try {
            // A lookup failure is logged and treated like a missing gateway, giving false.
            gatewayDevice = ThingIPCSdk.getHomeProxy().getDataInstance().getDeviceBean(deviceBean.getParentDevId());
        } catch (Exception e) {
            log(e.toString());
        }

        if (gatewayDevice == null) {
            return false;
        } else {
            String category = gatewayDevice.getProductBean().getCategory();
            // The match is exact and case-sensitive, so only "nvr" or "dvr" count.
            return category.equals("nvr") || category.equals("dvr");
        }
    }

    public static boolean isSubDevice(DeviceBean deviceBean) {
        if (deviceBean == null) {
            return false;
        }

        // A device counts as a sub-device when its own id differs from the id it communicates
        // through.
        return !deviceBean.getDevId().equals(deviceBean.getCommunicationId());
    }

    private static void log(String msg) {
        IThingIPCCore core = ThingIPCSdk.getCameraInstance();
        // Messages are dropped silently while no camera core instance exists.
        if (core != null) {
            core.getBuilderInstance().getLog().e(TAG, msg);
        }
    }

    public static float m2(double value) {
        // new BigDecimal(double) keeps the exact binary value, so HALF_UP rounds that value.
        // 3.14159 gives 3.14, but 1.005 is stored slightly below 1.005 and gives 1.0 rather than
        // 1.01. The result is then narrowed to the nearest float.
        BigDecimal bigDecimal = new BigDecimal(value);
        BigDecimal roundedValue = bigDecimal.setScale(2, RoundingMode.HALF_UP);
        return roundedValue.floatValue();
    }

}
