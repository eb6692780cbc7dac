/*
 * Resolves web-page URLs for a camera's value-added services and inspection details, and answers
 * through an OperationCallBack. Both fetch methods first check the required parameters and then
 * get a cloud camera from the SDK. They hand the request to that camera with a callback object
 * that carries the caller's callback, extInfo and hybridType. handleUrlResult then accepts the
 * returned URL only when its type equals that hybridType. Every failure is reported through
 * back.onFailure, and a null back is tolerated on every path.
 */
package com.calverex.smart.camera.middleware;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.android.camera.sdk.ThingIPCSdk;
import com.calverex.smart.android.camera.sdk.api.IThingIPCCloud;
import com.calverex.smart.android.camera.sdk.api.IThingIPCVAS;
import com.calverex.smart.android.camera.sdk.bean.CameraVASInspectionParams;
import com.calverex.smart.android.camera.sdk.bean.CameraVASParams;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationCallBack;
import com.calverex.smart.camera.ipccamerasdk.cloud.IThingCloudCamera;
import com.calverex.smart.camera.utils.chaos.L;

public final class CameraVASProvider implements IThingIPCVAS {
    @Override
    public void fetchValueAddedServiceUrl(CameraVASParams params, final OperationCallBack back) {
        // devId, categoryCode and spaceId are required. languageCode is not checked and may reach
        // the cloud call as null or empty. Invalid input fails with -1310 and a null extInfo,
        // unlike the later failures, which pass extInfo back.
        if (params == null
                || TextUtils.isEmpty(params.devId)
                || TextUtils.isEmpty(params.categoryCode)
                || TextUtils.isEmpty(params.spaceId)) {
            if (back != null) {
                back.onFailure(0, 0, -1310, null);
            }
            return;
        }
        CameraDebugLog.logDebug(new StringBuilder("fetchValueAddedServiceUrl,devId=").append(params.devId)
                .append(",spaceId=").append(params.spaceId).append(",languageCode=").append(params.languageCode)
                .append(",categoryCode=").append(params.categoryCode).append(",hybridType="), params.hybridType,
                "ThingIPCVAS");

        String devId = params.devId;
        String spaceId = params.spaceId;
        String categoryCode = params.categoryCode;
        String languageCode = params.languageCode;
        int hybridType = params.hybridType;
        // Only hybridType 2 sets the domain flag passed to the cloud calls. The unchanged
        // hybridType also goes to the callback, which compares it with the type in the response.
        boolean mIsH5Domain = hybridType == 2;
        Object extInfo = params.extInfo;
        //按类别获取URL配置
        if (params.categoryCode.equalsIgnoreCase("security_cloud_service")) {
            IThingCloudCamera iTuyaCloudCamera = null;
            IThingIPCCloud thingCloud = ThingIPCSdk.getCloud();
            if (thingCloud != null) {
                iTuyaCloudCamera = thingCloud.createCloudCamera();
            }
            if (iTuyaCloudCamera != null) {
                // The cloud storage category uses its own config call, which takes no
                // categoryCode. The other three pass categoryCode to the shared value-added call
                // and differ only in the callback class.
                iTuyaCloudCamera.getCloudStorageUrlConfig(mIsH5Domain, spaceId, devId, "", languageCode, new CloudStorageUrlCallback(this, back, extInfo, hybridType));
            } else {
                if (back != null) {
                    back.onFailure(0, 0, -1360, extInfo);
                }
            }
        } else if (params.categoryCode.equalsIgnoreCase("ai_service")) {
            IThingCloudCamera iTuyaCloudCamera = null;
            IThingIPCCloud thingCloud = ThingIPCSdk.getCloud();
            if (thingCloud != null) {
                iTuyaCloudCamera = thingCloud.createCloudCamera();
            }
            if (iTuyaCloudCamera != null) {
                iTuyaCloudCamera.getValueAddServiceUrlConfig(mIsH5Domain, "", categoryCode, spaceId, devId, "", languageCode, new AiServiceUrlCallback(this, back, extInfo, hybridType));
            } else {
                if (back != null) {
                    back.onFailure(0, 0, -1360, extInfo);
                }
            }
        } else if (params.categoryCode.equalsIgnoreCase("traffic_service")) {
            IThingCloudCamera iTuyaCloudCamera = null;
            IThingIPCCloud thingCloud = ThingIPCSdk.getCloud();
            if (thingCloud != null) {
                iTuyaCloudCamera = thingCloud.createCloudCamera();
            }
            if (iTuyaCloudCamera != null) {
                iTuyaCloudCamera.getValueAddServiceUrlConfig(mIsH5Domain, "", categoryCode, spaceId, devId, "", languageCode, new TrafficServiceUrlCallback(this, back, extInfo, hybridType));
            } else {
                if (back != null) {
                    back.onFailure(0, 0, -1360, extInfo);
                }
            }
        } else if (params.categoryCode.equalsIgnoreCase("ai_inspection_service")) {
            IThingCloudCamera iTuyaCloudCamera = null;
            IThingIPCCloud thingCloud = ThingIPCSdk.getCloud();
            if (thingCloud != null) {
                iTuyaCloudCamera = thingCloud.createCloudCamera();
            }
            if (iTuyaCloudCamera != null) {
                iTuyaCloudCamera.getValueAddServiceUrlConfig(mIsH5Domain, "", categoryCode, spaceId, devId, "", languageCode, new AiInspectionUrlCallback(this, back, extInfo, hybridType));
            } else {
                if (back != null) {
                    back.onFailure(0, 0, -1360, extInfo);
                }
            }
        } else { //other categoryCode
            if (back != null) {
                back.onFailure(0, 0, -1310, null);
            }
            L.e("ThingIPCVAS", "fetchValueAddedServiceUrl onFailure, categoryCode=" + params.categoryCode + "not support");
        }
    }


    @Override
    public void fetchInspectionDetailUrl(CameraVASInspectionParams params, OperationCallBack back) {
        // Only devId and spaceId are required here. reportId and time pass through unchecked to
        // the inspection URL lookup.
        if (params == null
                || TextUtils.isEmpty(params.devId)
                || TextUtils.isEmpty(params.spaceId)) {
            if (back != null) {
                back.onFailure(0, 0, -1310, null);
            }
            return;
        }
        String devId = params.devId;
        String spaceId = params.spaceId;
        String languageCode = params.languageCode;
        int hybridType = params.hybridType;
        long time = params.time;
        String reportId = params.reportId;
        Object extInfo = params.extInfo;
        IThingCloudCamera iTuyaCloudCamera = null;
        IThingIPCCloud thingCloud = ThingIPCSdk.getCloud();
        if (thingCloud != null) {
            iTuyaCloudCamera = thingCloud.createCloudCamera();
        }
        boolean mIsH5Domain = hybridType == 2;
        if (iTuyaCloudCamera != null) {
            iTuyaCloudCamera.getVideoCheckUrlConfig(reportId, time, mIsH5Domain, spaceId, devId, "", languageCode, new InspectionUrlCallback(this, back, extInfo, hybridType));
        } else {
            if (back != null) {
                back.onFailure(0, 0, -1360, extInfo);
            }
        }
    }

    // Called by the URL callbacks: delivers the url only if its type matches the requested hybrid type
    public static void handleUrlResult(CameraVASProvider provider, int hybridType, JSONObject valueObj, OperationCallBack back, Object extInfo) {
        try {
            // A null valueObj, or a missing "type" unboxed to int, throws and lands in the catch,
            // so a bad payload yields -1301 just as a type mismatch does. Example: a requested
            // hybridType of 2 with a response type of 1 fails with -1301, while a response type of
            // 2 passes its url, which may itself be null, to onSuccess.
            int type = valueObj.getInteger("type");
            String url = valueObj.getString("url");
            if (hybridType == type) {
                L.i("ThingIPCVAS", "onGetUrlSuccess success,type=" + type + ",url=" + url);
                if (back != null) {
                    back.onSuccess(0, 0, url, extInfo);
                }
            } else {
                L.e("ThingIPCVAS", "onGetUrlSuccess fail,type=" + type);
                if (back != null) {
                    back.onFailure(0, 0, -1301, extInfo);
                }
            }
        } catch (Exception e) {
            L.e("ThingIPCVAS", "onGetUrlSuccess fail, jsonObject get failure");
            if (back != null) {
                back.onFailure(0, 0, -1301, extInfo);
            }
        }
    }
}
