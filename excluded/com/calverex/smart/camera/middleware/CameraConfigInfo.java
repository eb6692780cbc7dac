/*
 * Holds one camera's configuration. The constructor restores a CameraInfoBean cached as JSON in a
 * per-device preferences store, and the getters answer capability questions (audio, zoom, clarity,
 * playback speeds) from that snapshot. queryCameraConfig gets a configuration from the server, or
 * uses a fixed one for SDK provider 9, and hands it to saveCameraInfo. saveCameraInfo writes the
 * bean and several derived integers back to the same preferences. The playback support checks read
 * the stored "localStorage" integer rather than the bean, and queryDeviceAbility fills the
 * call-mode keys only while they are unset. The bean field is final, so data saved later does not
 * change what this object's bean-based getters return.
 */
package com.calverex.smart.camera.middleware;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.calverex.smart.android.camera.sdk.ThingIPCSdk;
import com.calverex.smart.android.camera.sdk.api.ICameraConfigInfo;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.camera.base.log.ThingCameraL;
import com.calverex.smart.camera.camerasdk.bean.ThingVideoSplitInfo;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;
import com.calverex.smart.camera.chaos.middleware.MiddlewareUtils;
import com.calverex.smart.camera.ipccamerasdk.bean.CameraInfoBean;
import com.calverex.smart.camera.ipccamerasdk.bean.DeviceAbilityBean;
import com.calverex.smart.camera.ipccamerasdk.business.CameraBusiness;
import com.calverex.smart.camera.ipccamerasdk.utils.CameraConstant;
import com.calverex.smart.camera.utils.chaos.L;
import com.calverex.smart.camera.utils.chaos.SDKSharePreferencesUtil;
import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.List;

public final class CameraConfigInfo implements ICameraConfigInfo {

    /**
     * Used only to look up the device's product config in getCameraVideoSegmentationModel;
     * queryCameraConfig and queryDeviceAbility act on the id passed to them instead.
     */
    public final String deviceId;
    /**
     * Snapshot parsed once in the constructor; when loading failed it is null and each bean-based
     * getter returns its fallback value (-1, 0, false, null or an empty string).
     */
    public final CameraInfoBean cameraInfoBean;
    /**
     * Preferences store opened with the device id, shared by the constructor, saveCameraInfo,
     * queryDeviceAbility and the playback checks.
     */
    public final SDKSharePreferencesUtil sharedPreferences;

    public CameraConfigInfo(String str) {
        this.deviceId = str;
        this.sharedPreferences = new SDKSharePreferencesUtil(MiddlewareUtils.getContext(), str);
        CameraInfoBean parsedBean = null;
        try {
            // Reads the JSON that saveCameraInfo writes under "camera_config_info"; any exception
            // from reading or parsing is logged and leaves the bean null rather than failing
            // construction.
            String stringValue = this.sharedPreferences.getStringValue("camera_config_info", "");
            parsedBean = (CameraInfoBean) JSON.parseObject(stringValue, CameraInfoBean.class);
            L.e("CameraConfigInfo", "camera config loaded: " + (parsedBean != null));
        } catch (Exception e) {
            L.e("CameraConfigInfo", e.toString());
        }
        this.cameraInfoBean = parsedBean;
    }

    @Override
    public final void queryCameraConfig(String str, final OperationDelegateCallBack operationDelegateCallBack) {
        DeviceBean deviceBean = DeviceBeanLookup.getDeviceBean(str);
        // A missing DeviceBean also takes the server path; only a known device whose SDK provider
        // is 9 uses the fixed configuration below.
        if (deviceBean == null || CameraConstant.getSdkProvider(deviceBean) != 9) {
            CameraBusiness cameraBusiness = new CameraBusiness();
            final String str2 = str;
            final OperationDelegateCallBack operationDelegateCallBack2 = operationDelegateCallBack;
            Business.ResultListener<CameraInfoBean> r2 = new Business.ResultListener<CameraInfoBean>() {
                @Override
                public final void onFailure(BusinessResponse businessResponse, CameraInfoBean cameraInfoBean, String str) {
                    try {
                        // The server error code arrives as a string; when it is not numeric, or
                        // the response itself is null, the exception is caught and the fixed code
                        // -1301 is reported instead.
                        operationDelegateCallBack2.onFailure(0, 0, Integer.parseInt(businessResponse.getErrorCode()));
                    } catch (Exception unused) {
                        operationDelegateCallBack2.onFailure(0, 0, -1301);
                        L.e("CameraConfigInfo", "requestCameraInfo onFailure");
                    }
                }

                @Override
                public final void onSuccess(BusinessResponse businessResponse, CameraInfoBean cameraInfoBean, String str) {
                    // A success without a response or a parsed bean is reported as failure code
                    // -1302, so the success callback is never given a null configuration.
                    if (businessResponse == null || cameraInfoBean == null) {
                        ThingCameraL.i("CameraConfigInfo", "requestCameraInfo cameraInfoBean is null:-10001");
                        operationDelegateCallBack2.onFailure(0, 0, -1302);
                        return;
                    }
                    L.i("CameraConfigInfo", "getP2pConfig request success");
                    // Order matters: the raw result string is stored under the requested device
                    // id, then the parsed bean is saved, and only then is the caller told, so the
                    // preferences are current when onSuccess runs.
                    CameraConfigInfo.this.sharedPreferences.setConfigInfoByDevice(str2, businessResponse.getResult());
                    CameraConfigInfo.this.saveCameraInfo(cameraInfoBean);
                    OperationDelegateCallBack operationDelegateCallBack = operationDelegateCallBack2;
                    if (operationDelegateCallBack != null) {
                        operationDelegateCallBack.onSuccess(0, 0, businessResponse.getResult());
                    }
                }
            };
            // Runs asynchronously; this method returns at once and the outcome arrives through the
            // listener above.
            cameraBusiness.requestCameraInfo(str, "", r2);
            return;
        }
        // Devices of SDK provider 9 use a fixed built-in configuration instead of a server request
        this.sharedPreferences.setConfigInfoByDevice(str, "{\"maxZoomInTimes\":12,\"vedioClarity\":4,\"id\":\"6c3a42121c0e631ff7hum3\",\"skill\":\"{\\\"cloudGW\\\":1,\\\"videos\\\":[{\\\"streamType\\\":2,\\\"codecType\\\":4,\\\"sampleRate\\\":90000,\\\"profileId\\\":\\\"\\\",\\\"width\\\":1920,\\\"height\\\":1080},{\\\"streamType\\\":4,\\\"codecType\\\":4,\\\"width\\\":640,\\\"height\\\":360}],\\\"audios\\\":[{\\\"codecType\\\":101,\\\"sampleRate\\\":8000,\\\"dataBit\\\":16,\\\"channels\\\":1}],\\\"p2p\\\":3,\\\"cloudStorage\\\":1,\\\"doorbellStorage\\\":1,\\\"aiDetect\\\":1,\\\"localStorage\\\":16777217,\\\"cascade\\\":1,\\\"sdk_version\\\":\\\"5.0.1\\\",\\\"cloudStorage\\\":1,\\\"webrtc\\\":3,\\\"video_num\\\": 2}\",\"upgradeRelay\":true,\"p2pSpecifiedType\":4,\"password\":\"P2P_PASSWORD_PLACEHOLDER\",\"p2pPolicy\":0,\"p2pId\":\"6c3a42121c0e631ff7hum3\",\"p2pType\":4,\"isLowPower\":false,\"timeZoneId\":\"Asia\\/Shanghai\",\"audioAttributes\":{\"hardwareCapability\":[1,2],\"callMode\":[1,2]}}");
        saveCameraInfo((CameraInfoBean) JSON.parseObject("{\"maxZoomInTimes\":12,\"vedioClarity\":4,\"id\":\"6c3a42121c0e631ff7hum3\",\"skill\":\"{\\\"cloudGW\\\":1,\\\"videos\\\":[{\\\"streamType\\\":2,\\\"codecType\\\":4,\\\"sampleRate\\\":90000,\\\"profileId\\\":\\\"\\\",\\\"width\\\":1920,\\\"height\\\":1080},{\\\"streamType\\\":4,\\\"codecType\\\":4,\\\"width\\\":640,\\\"height\\\":360}],\\\"audios\\\":[{\\\"codecType\\\":101,\\\"sampleRate\\\":8000,\\\"dataBit\\\":16,\\\"channels\\\":1}],\\\"p2p\\\":3,\\\"cloudStorage\\\":1,\\\"doorbellStorage\\\":1,\\\"aiDetect\\\":1,\\\"localStorage\\\":16777217,\\\"cascade\\\":1,\\\"sdk_version\\\":\\\"5.0.1\\\",\\\"cloudStorage\\\":1,\\\"webrtc\\\":3,\\\"video_num\\\": 2}\",\"upgradeRelay\":true,\"p2pSpecifiedType\":4,\"password\":\"P2P_PASSWORD_PLACEHOLDER\",\"p2pPolicy\":0,\"p2pId\":\"6c3a42121c0e631ff7hum3\",\"p2pType\":4,\"isLowPower\":false,\"timeZoneId\":\"Asia\\/Shanghai\",\"audioAttributes\":{\"hardwareCapability\":[1,2],\"callMode\":[1,2]}}", CameraInfoBean.class));
        operationDelegateCallBack.onSuccess(0, 0, "{\"maxZoomInTimes\":12,\"vedioClarity\":4,\"id\":\"6c3a42121c0e631ff7hum3\",\"skill\":\"{\\\"cloudGW\\\":1,\\\"videos\\\":[{\\\"streamType\\\":2,\\\"codecType\\\":4,\\\"sampleRate\\\":90000,\\\"profileId\\\":\\\"\\\",\\\"width\\\":1920,\\\"height\\\":1080},{\\\"streamType\\\":4,\\\"codecType\\\":4,\\\"width\\\":640,\\\"height\\\":360}],\\\"audios\\\":[{\\\"codecType\\\":101,\\\"sampleRate\\\":8000,\\\"dataBit\\\":16,\\\"channels\\\":1}],\\\"p2p\\\":3,\\\"cloudStorage\\\":1,\\\"doorbellStorage\\\":1,\\\"aiDetect\\\":1,\\\"localStorage\\\":16777217,\\\"cascade\\\":1,\\\"sdk_version\\\":\\\"5.0.1\\\",\\\"cloudStorage\\\":1,\\\"webrtc\\\":3,\\\"video_num\\\": 2}\",\"upgradeRelay\":true,\"p2pSpecifiedType\":4,\"password\":\"P2P_PASSWORD_PLACEHOLDER\",\"p2pPolicy\":0,\"p2pId\":\"6c3a42121c0e631ff7hum3\",\"p2pType\":4,\"isLowPower\":false,\"timeZoneId\":\"Asia\\/Shanghai\",\"audioAttributes\":{\"hardwareCapability\":[1,2],\"callMode\":[1,2]}}");
    }

    /**
     * Persists a bean and values derived from it; a null bean writes nothing. Audio keys and video
     * clarity are written only while unset, so the first value seen sticks, whereas video_num,
     * localStorage and the full JSON are overwritten on every call.
     */
    public final void saveCameraInfo(CameraInfoBean cameraInfoBean2) {
        int i;
        int i2;
        int i3;
        int i4;
        if (cameraInfoBean2 != null) {
            // The whole audio block, hardware capability included, runs only while "callmode" is
            // unset (-1) and the call-mode list is non-null. Example: callMode [1,2] and
            // hardwareCapability [1,2] store callmode 1, callmode_count 2, hardwareCapability 1,
            // hardwareCapability_count 2.
            if (this.sharedPreferences.getIntValue("callmode", -1) == -1 && cameraInfoBean2.getAudioAttributes() != null && cameraInfoBean2.getAudioAttributes().getCallMode() != null) {
                if (cameraInfoBean2.getAudioAttributes().getCallMode().size() > 0) {
                    i = cameraInfoBean2.getAudioAttributes().getCallMode().size();
                    i2 = cameraInfoBean2.getAudioAttributes().getCallMode().get(0).intValue();
                } else {
                    // An empty call-mode list stores -1 for value and count, which leaves the
                    // guard unset so a later save can fill it again.
                    i2 = -1;
                    i = -1;
                }
                if (cameraInfoBean2.getAudioAttributes().getHardwareCapability() != null && cameraInfoBean2.getAudioAttributes().getHardwareCapability().size() > 0) {
                    i4 = cameraInfoBean2.getAudioAttributes().getHardwareCapability().size();
                    i3 = cameraInfoBean2.getAudioAttributes().getHardwareCapability().get(0).intValue();
                } else {
                    // A missing or empty capability list is recorded as -1 for both value and
                    // count.
                    i4 = -1;
                    i3 = -1;
                }
                this.sharedPreferences.putIntValue("callmode", i2);
                this.sharedPreferences.putIntValue("callmode_count", i);
                this.sharedPreferences.putIntValue("hardwareCapability", i3);
                this.sharedPreferences.putIntValue("hardwareCapability_count", i4);
            }
            // Clarity is written once; a later save never replaces a stored value other than -1.
            if (this.sharedPreferences.getIntValue("camera_video_clarity", -1) == -1) {
                this.sharedPreferences.putIntValue("camera_video_clarity", cameraInfoBean2.getVedioClarity());
            }
            this.sharedPreferences.putIntValue("video_num", cameraInfoBean2.getVideoNum());
            this.sharedPreferences.putIntValue("localStorage", cameraInfoBean2.getLocalStorage());
            // Stored last so that a later constructor can restore the whole bean from this key.
            this.sharedPreferences.putStringValue("camera_config_info", JSON.toJSONString(cameraInfoBean2));
        }
    }

    @Override
    public final void queryDeviceAbility(String str, final IThingDataCallback<DeviceAbilityBean> iThingDataCallback) {
        // Unlike queryCameraConfig, this path stores only the call mode and its count, and touches
        // neither hardware capability nor the cached bean.
        Business.ResultListener<DeviceAbilityBean> r0 = new Business.ResultListener<DeviceAbilityBean>() {
            @Override
            public final void onFailure(BusinessResponse businessResponse, DeviceAbilityBean deviceAbilityBean, String str) {
                iThingDataCallback.onError(businessResponse.errorCode, businessResponse.errorMsg);
            }

            @Override
            public final void onSuccess(BusinessResponse businessResponse, DeviceAbilityBean deviceAbilityBean, String str) {
                if (deviceAbilityBean != null) {
                    DeviceAbilityBean.AudioAttributesBean audioAttributes = deviceAbilityBean.getAudioAttributes();
                    int intValue = CameraConfigInfo.this.sharedPreferences.getIntValue("callmode", -1);
                    // Fills the call mode only when no earlier save has set it; an empty or null
                    // list stores nothing.
                    if (audioAttributes != null && intValue == -1) {
                        List<Integer> callMode = audioAttributes.getCallMode();
                        if (callMode != null && !callMode.isEmpty()) {
                            int firstCallMode = callMode.get(0).intValue();
                            CameraConfigInfo.this.sharedPreferences.putIntValue("callmode", firstCallMode);
                            CameraConfigInfo.this.sharedPreferences.putIntValue("callmode_count", callMode.size());
                        }
                    }
                }
                // Called even when the parsed ability bean is null, so the callback receives null
                // in that case.
                iThingDataCallback.onSuccess(deviceAbilityBean);
            }
        };
        new CameraBusiness().getDeviceAbility(str, r0);
    }

    @Override
    public final boolean isSupportPlaybackDownload() {
        // The playback checks test bits of the stored "localStorage" integer, which defaults to 1
        // when nothing was saved; 1 sets none of the tested bits, so each check returns false.
        // Example: a stored 65542 (65536+4+2) makes download, encryption and delete true and
        // delete-by-slice false.
        return (this.sharedPreferences.getIntValue("localStorage", 1) & 2) != 0;
    }

    @Override
    public final boolean isSupportPlaybackEncryption() {
        return (this.sharedPreferences.getIntValue("localStorage", 1) & 4) != 0;
    }

    @Override
    public final boolean isSupportPlaybackDelete() {
        return (this.sharedPreferences.getIntValue("localStorage", 1) & 65536) != 0;
    }

    @Override
    public final boolean isSupportPlaybackDeleteBySlice() {
        return (this.sharedPreferences.getIntValue("localStorage", 1) & 131072) != 0;
    }

    @Override
    public final List<Integer> getSupportPlaySpeedList() {
        // Returns null, not an empty list, when no bean was loaded; otherwise reads the bean's
        // localStorage rather than the preferences.
        if (this.cameraInfoBean == null) {
            return null;
        }
        ArrayList<Integer> arrayList = new ArrayList<>();
        int localStorage = this.cameraInfoBean.getLocalStorage();
        if ((localStorage & 256) != 0) {
            arrayList.add(0);
        }
        // Code 1 is always included; the others depend on bits 256 through 8192. Example:
        // localStorage 1280 (256+1024) yields [0, 1, 7].
        arrayList.add(1);
        if ((localStorage & 512) != 0) {
            arrayList.add(3);
        }
        if ((localStorage & 1024) != 0) {
            arrayList.add(7);
        }
        if ((localStorage & 2048) != 0) {
            arrayList.add(8);
        }
        if ((localStorage & 4096) != 0) {
            arrayList.add(9);
        }
        if ((localStorage & 8192) != 0) {
            arrayList.add(10);
        }
        return arrayList;
    }

    @Override
    public final boolean isSupportVideoSegmentation() {
        ThingVideoSplitInfo cameraVideoSegmentationModel = getCameraVideoSegmentationModel();
        // Needs at least two splits; a model with total 1, or no model at all, means no
        // segmentation.
        return cameraVideoSegmentationModel != null && cameraVideoSegmentationModel.getTotal_split_num() >= 2;
    }

    @Override
    public final ThingVideoSplitInfo getCameraVideoSegmentationModel() {
        try {
            // The product's "ipc_video_split" meta is a JSON string whose "ipc_split_video_info"
            // member is parsed a second time into the model; a missing device, product or meta
            // throws inside this chain and is caught below, giving null.
            String obj = (String) ThingIPCSdk.getHomeProxy().getDataInstance().getDeviceBean(this.deviceId).getProductRefBean().getConfigMetas().get("ipc_video_split");
            L.i("CameraConfigInfo", "ipc_split_video_info :" + obj);
            if (!TextUtils.isEmpty(obj)) {
                return (ThingVideoSplitInfo) JSON.parseObject(JSON.parseObject(obj).getString("ipc_split_video_info"), ThingVideoSplitInfo.class);
            }
        } catch (Exception e) {
            L.e("CameraConfigInfo", "ipc_split_video_info invalid");
            e.printStackTrace();
        }
        L.d("CameraConfigInfo", "parseVideoSplitInfo null");
        return null;
    }

    @Override
    public final String getRawDataJsonStr() {
        CameraInfoBean cameraInfoBean2 = this.cameraInfoBean;
        // Re-serializes the loaded bean; an empty string means no configuration was loaded.
        if (cameraInfoBean2 != null) {
            return JSON.toJSONString(cameraInfoBean2);
        }
        return "";
    }

    @Override
    public final int getDefaultDefinition() {
        CameraInfoBean cameraInfoBean2 = this.cameraInfoBean;
        if (cameraInfoBean2 != null) {
            return cameraInfoBean2.getVedioClarity();
        }
        return -1;
    }

    @Override
    public final int getMaxScaleFactor() {
        CameraInfoBean cameraInfoBean2 = this.cameraInfoBean;
        if (cameraInfoBean2 != null) {
            return cameraInfoBean2.getMaxZoomInTimes();
        }
        return 0;
    }

    @Override
    public final boolean isSupportSpeaker() {
        List<Integer> hardwareCapability;
        CameraInfoBean cameraInfoBean2 = this.cameraInfoBean;
        // Speaker and pickup share one rule: two or more capability entries support both, while a
        // single entry supports only its own value, 2 for speaker and 1 for pickup. Example: [1]
        // gives pickup true and speaker false; an empty or null list gives false for both.
        if (cameraInfoBean2 == null || cameraInfoBean2.getAudioAttributes() == null || (hardwareCapability = this.cameraInfoBean.getAudioAttributes().getHardwareCapability()) == null) {
            return false;
        }
        if (hardwareCapability.size() >= 2) {
            return true;
        }
        return !hardwareCapability.isEmpty() && hardwareCapability.get(0).intValue() == 2;
    }

    @Override
    public final boolean isSupportPickup() {
        List<Integer> hardwareCapability;
        CameraInfoBean cameraInfoBean2 = this.cameraInfoBean;
        if (cameraInfoBean2 == null || cameraInfoBean2.getAudioAttributes() == null || (hardwareCapability = this.cameraInfoBean.getAudioAttributes().getHardwareCapability()) == null) {
            return false;
        }
        if (hardwareCapability.size() >= 2) {
            return true;
        }
        return !hardwareCapability.isEmpty() && hardwareCapability.get(0).intValue() == 1;
    }

    @Override
    public final int getDefaultTalkBackMode() {
        CameraInfoBean cameraInfoBean2 = this.cameraInfoBean;
        if (cameraInfoBean2 == null || cameraInfoBean2.getAudioAttributes() == null || this.cameraInfoBean.getAudioAttributes().getCallMode() == null || this.cameraInfoBean.getAudioAttributes().getCallMode().isEmpty()) {
            return -1;
        }
        // The first call mode in the list is the default; -1 is returned when none is known.
        return this.cameraInfoBean.getAudioAttributes().getCallMode().get(0).intValue();
    }

    @Override
    public final boolean isSupportChangeTalkBackMode() {
        CameraInfoBean cameraInfoBean2 = this.cameraInfoBean;
        // Switching requires at least two call modes in the list.
        if (cameraInfoBean2 == null || cameraInfoBean2.getAudioAttributes() == null || this.cameraInfoBean.getAudioAttributes().getCallMode() == null || this.cameraInfoBean.getAudioAttributes().getCallMode().size() < 2) {
            return false;
        }
        return true;
    }

    @Override
    public final int getVideoNum() {
        CameraInfoBean cameraInfoBean2 = this.cameraInfoBean;
        if (cameraInfoBean2 != null) {
            // Reads the bean loaded at construction, not the "video_num" preference that
            // saveCameraInfo writes.
            return cameraInfoBean2.getVideoNum();
        }
        return -1;
    }
}
