/*
 * Builds and sends the camera cloud-storage API requests. Each method creates request parameters
 * from an API name and a version string, adds its post fields, and hands them to the inherited
 * async request methods, which report back through the given listener. The methods share no state
 * besides the API name fields, so they need no call order. Several APIs are reached in more than
 * one form, differing only in version, fixed field values or which optional fields are added.
 */
package com.calverex.smart.camera.ipccamerasdk.cloud;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.bluetooth.ApiParamsFactory;
import com.calverex.smart.android.base.ApiParams;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.ThingApiParams;
import com.calverex.smart.camera.middleware.cloud.bean.CloudUrlBean;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;

import java.util.ArrayList;

/**
 * The androidx Keep annotation keeps this class from being removed or renamed when the code is
 * shrunk.
 */
@Keep
public class CloudBusiness extends Business {
    /**
     * Server API names. Each request pairs one with a version, and some names are sent with more
     * than one version, such as the time-range query as 3.0 and 4.0.
     */
    private static String API_GET_MEDIA_PREFIXS = "thing.m.ipc.storage.prefixs.get";
    private static String API_MEDIA_SECRET_LIST = "thing.m.ipc.storage.secret.get.list";
    private static String API_MEDIA_SECRET_INFO = "thing.m.ipc.storage.secret.get";
    private static String API_MEDIA_STORAGE_COUNT_INFO = "thing.m.ipc.storage.info.day.count";
    private static String API_GET_STORAGE_TIMERANG = "m.ipc.storage.event.timerange.query";
    /**
     * getAuthorityGet1 uses this name with version 1.0. The next name is used by getAuthorityGet
     * with version 3.0 and an extra buckets field.
     */
    private static String API_GET_STORAGE_AUTHORITY_GET = "thing.m.ipc.storage.read.authority.get";
    private static String API_GET_STORAGE_AUTHORITY_GET_V3 = "m.ipc.storage.read.authority.get";
    private static String API_GET_STORAGE_TIMELINE = "m.ipc.storage.timeline.get";
    private static String API_CLOUD_STORAGE_LOG = "m.ipc.storage.log";
    private static String API_CLOUD_STORAGE_SERVICED = "thing.customer.user.instance.served.get";
    private static String API_CLOUD_DATA_DELETE = "thing.m.storage.timerange.delete";
    private static String API_CLOUD_DATA_DELETE_DAY = "thing.m.storage.days.delete";
    private static String API_CLOUD_STORAGE_URL_GET = "thing.ia.app.domain.query";
    /**
     * Shared by four URL-config methods, which differ only in path, categoryCode, whether deviceId
     * is conditional, and the extra param fields.
     */
    private static String API_ECM_CVAS_BASIC_URL_CONFIG_GET = "m.ecm.cvas.basic.url.config.get";
    private static final String API_CLOUD_DISK_PROPERTY_GET = "thing.m.cloud.disk.property.get";
    private static final String API_CLOUD_AI_DETECT_CONFIG_GET = "m.ipc.storage.ai.detect.config.query";
    private static final String API_CLOUD_AI_DETECT_EVENT_UPDATE = "m.ipc.storage.ai.detect.event.update";
    private static final String API_CLOUD_AI_DETECT_SWITCH_UPDATE = "m.ipc.storage.ai.detect.switch.update";

    /**
     * prefixs is sent exactly as given, and the reply is parsed as a JSONObject.
     */
    public void getMediaPrefixs(String devId, String prefixs, ResultListener<JSONObject> listener) {
        ThingApiParams apiParams = new ApiParams(API_GET_MEDIA_PREFIXS, "1.0");
        apiParams.putPostData("devId", devId);
        apiParams.putPostData("prefixs", prefixs);
        asyncRequest(apiParams, JSONObject.class, listener);
    }

    public void getCloudSecret(String devId, ResultListener<JSONObject> listener) {
        ThingApiParams apiParams = new ApiParams(API_MEDIA_SECRET_INFO, "1.0");
        apiParams.putPostData("devId", devId);
        asyncRequest(apiParams, JSONObject.class, listener);
    }

    /**
     * Version 2.0 of the secret list API. All ids travel in the single uuids field, and the reply
     * is parsed as a JSONArray.
     */
    public void getCloudSecretsByUUID(String uuids, ResultListener<JSONArray> listener) {
        ThingApiParams apiParams = new ApiParams(API_MEDIA_SECRET_LIST, "2.0");
        apiParams.putPostData("uuids", uuids);
        asyncRequest(apiParams, JSONArray.class, listener);
    }

    /**
     * Convenience overload that passes null for devId, which the full overload then leaves out of
     * the request.
     */
    public void queryCloudStorageServiced(String uuid, String clientId, ResultListener<JSONObject> listener) {
        queryCloudStorageServiced(uuid, null, clientId, listener);
    }

    public void queryCloudStorageServiced(String uuid, String devId, String clientId, ResultListener<JSONObject> listener) {
        ThingApiParams apiParams = new ApiParams(API_CLOUD_STORAGE_SERVICED, "1.0");
        apiParams.setSessionRequire(true);
        apiParams.putPostData("clientId", clientId);
        // devId is posted only when non-empty, so null and "" both omit the field. uuid always
        // goes out as instanceId.
        if (!TextUtils.isEmpty(devId)) {
            apiParams.putPostData("devId", devId);
        }
        apiParams.putPostData("instanceId", uuid);
        asyncRequest(apiParams, JSONObject.class, listener);
    }


    /**
     * The reply is parsed as a JSONArray, and timeZone is passed through unchanged.
     */
    public void queryCloudMediaCount(String devId, String timeZone, ResultListener<JSONArray> listener) {
        ThingApiParams apiParams = new ApiParams(API_MEDIA_STORAGE_COUNT_INFO, "1.0");
        apiParams.putPostData("devId", devId);
        apiParams.putPostData("timeZone", timeZone);
        asyncRequest(apiParams, JSONArray.class, listener);
    }

    /**
     * Version 3.0 form without AI codes. timeLT and offset are added through one helper call, then
     * limit follows.
     */
    public void getTimeRange(String devId, String timeGT, String timeLT, int offset, int limit, ResultListener<JSONObject> listener) {
        ApiParams apiParams = new ApiParams(API_GET_STORAGE_TIMERANG, "3.0");
        apiParams.putPostData("devId", devId);
        apiParams.putPostData("timeGT", timeGT);
        ApiParamsFactory.putPostDataPair(apiParams, "timeLT", timeLT, offset, "offset");
        apiParams.putPostData("limit", limit);
        asyncRequest(apiParams, JSONObject.class, listener);
    }

    /**
     * Version 4.0 form: the same fields as the 3.0 overload, plus aiCodes taken from types.
     */
    public void getTimeRange(String devId, String types, String timeGT, String timeLT, int offset, int limit, ResultListener<JSONObject> listener) {
        ApiParams apiParams = new ApiParams(API_GET_STORAGE_TIMERANG, "4.0");
        apiParams.putPostData("devId", devId);
        apiParams.putPostData("aiCodes", types);
        apiParams.putPostData("timeGT", timeGT);
        ApiParamsFactory.putPostDataPair(apiParams, "timeLT", timeLT, offset, "offset");
        apiParams.putPostData("limit", limit);
        asyncRequest(apiParams, JSONObject.class, listener);
    }

    /**
     * The path argument is posted under the devId key. The caller's IThingResultCallback is
     * wrapped in an AuthorityCallbackListener so it can stand where a ResultListener is expected.
     */
    public void getAuthorityGet1(String path, IThingResultCallback<JSONObject> iThingDataCallback) {
        ThingApiParams apiParams = new ApiParams(API_GET_STORAGE_AUTHORITY_GET, "1.0");
        apiParams.putPostData("devId", path);
        asyncRequest(apiParams, JSONObject.class, new AuthorityCallbackListener(iThingDataCallback));
    }

    /**
     * asyncArrayList parses the reply as a list of String. AuthorityGetListener matches this
     * listener type and stores that list's toString on the camera.
     */
    public void getAuthorityGet(String devId, String buckets, ResultListener<ArrayList<String>> listener) {
        ThingApiParams apiParams = new ApiParams(API_GET_STORAGE_AUTHORITY_GET_V3, "3.0");
        apiParams.putPostData("devId", devId);
        apiParams.putPostData("buckets", buckets);
        asyncArrayList(apiParams, String.class, listener);
    }

    /**
     * The time bounds are strings here, while both delete methods post them as long values.
     */
    public void getCloudTimeLine(String devId, String timeGT, String timeLT, ResultListener<JSONArray> listener) {
        ThingApiParams apiParams = new ApiParams(API_GET_STORAGE_TIMELINE, "2.0");
        apiParams.putPostData("devId", devId);
        apiParams.putPostData("timeGT", timeGT);
        apiParams.putPostData("timeLT", timeLT);
        asyncRequest(apiParams, JSONArray.class, listener);
    }

    /**
     * Removes a time range. deleteCloudDataByDay below posts the same four fields to a different
     * API.
     */
    public void deleteCloudData(String devId, long timeGT, long timeLT, String appTimeZone, ResultListener<JSONObject> listener) {
        ThingApiParams apiParams = new ApiParams(API_CLOUD_DATA_DELETE, "1.0");
        apiParams.putPostData("devId", devId);
        apiParams.putPostData("timeGT", timeGT);
        apiParams.putPostData("timeLT", timeLT);
        apiParams.putPostData("appTimeZone", appTimeZone);
        asyncRequest(apiParams, JSONObject.class, listener);
    }

    public void deleteCloudDataByDay(String devId, long timeGT, long timeLT, String appTimeZone, ResultListener<JSONObject> listener) {
        ThingApiParams apiParams = new ApiParams(API_CLOUD_DATA_DELETE_DAY, "1.0");
        apiParams.putPostData("devId", devId);
        apiParams.putPostData("timeGT", timeGT);
        apiParams.putPostData("timeLT", timeLT);
        apiParams.putPostData("appTimeZone", appTimeZone);
        asyncRequest(apiParams, JSONObject.class, listener);
    }

    /**
     * bizCode is fixed, and asyncArrayList parses the reply into CloudUrlBean objects.
     */
    public void getCloudStorageUrl(ResultListener<ArrayList<CloudUrlBean>> listener) {
        ThingApiParams apiParams = new ApiParams(API_CLOUD_STORAGE_URL_GET, "1.0");
        apiParams.putPostData("bizCode", "cloud_camera_store");
        apiParams.setSessionRequire(true);
        asyncArrayList(apiParams, CloudUrlBean.class, listener);
    }

    /**
     * Fire-and-forget: no listener is passed, so the Boolean reply reaches no one.
     */
    public void uploadCloudStorageLog(String jsonLog) {
        try {
            // jsonLog must be JSON object text. A missing key yields null from getString, and that
            // null is what gets posted for the field.
            JSONObject jsonObject = JSON.parseObject(jsonLog);
            ThingApiParams apiParams = new ApiParams(API_CLOUD_STORAGE_LOG, "1.0");
            apiParams.setSessionRequire(true);
            apiParams.putPostData("devId", jsonObject.getString("devId"));
            apiParams.putPostData("url", jsonObject.getString("url"));
            apiParams.putPostData("failType", jsonObject.getString("failType"));
            apiParams.putPostData("costTime", jsonObject.getString("costTime"));
            apiParams.putPostData("failMsg", jsonObject.getString("failMsg"));
            asyncRequest(apiParams, Boolean.class, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isBuyAddition is posted as isSupportMini, bizId as homeId, bizType as deviceId and classify
     * as utmRtid. deviceId and utmRtid are added only when non-empty.
     */
    public void getCloudStorageUrlConfig(String path, String categoryCode, boolean isBuyAddition, String bizId, String bizType, String classify, String transmitParams, ResultListener<JSONObject> listener) {
        ThingApiParams apiParams = new ApiParams(API_ECM_CVAS_BASIC_URL_CONFIG_GET, "1.0");
        apiParams.setSessionRequire(true);
        apiParams.putPostData("path", path);
        apiParams.putPostData("isSupportMini", isBuyAddition);
        apiParams.putPostData("homeId", bizId);
        apiParams.putPostData("categoryCode", categoryCode);
        if (!TextUtils.isEmpty(bizType)) {
            apiParams.putPostData("deviceId", bizType);
        }
        if (!TextUtils.isEmpty(classify)) {
            apiParams.putPostData("utmRtid", classify);
        }
        // transmitParams becomes lang inside this object, which travels as one JSON string in the
        // param field.
        JSONObject param = new JSONObject();
        param.put("lang", transmitParams);
        param.put("bizOwner", "ipc");
        apiParams.putPostData("param", param.toJSONString());
        // Uses the request overload without a result class, like the other three URL-config
        // methods.
        asyncRequest(apiParams, listener);
    }

    /**
     * ApiParamsFactory.create receives the API name, the version and the devId key and value in
     * one call.
     */
    public void getCloudDiskProperty(String devId, ResultListener<JSONObject> listener) {
        ThingApiParams apiParams = ApiParamsFactory.create(API_CLOUD_DISK_PROPERTY_GET,
                "1.0",
                "devId",
                devId);
        asyncRequest(apiParams, JSONObject.class, listener);
    }

    /**
     * The report-details path is fixed and categoryCode is empty. deviceId is always posted here,
     * and bizType is also put into param as devId, next to reportId and activeTime.
     */
    public void getVideoCheckUrlConfig(String reportId, long activeTime, boolean isBuyAddition, String bizId, String bizType, String classify, String transmitParams, ResultListener<JSONObject> listener) {
        ThingApiParams apiParams = new ApiParams(API_ECM_CVAS_BASIC_URL_CONFIG_GET, "1.0");
        apiParams.setSessionRequire(true);
        apiParams.putPostData("path", "pages/aiInspection/reportDetails/index");
        apiParams.putPostData("isSupportMini", isBuyAddition);
        apiParams.putPostData("homeId", bizId);
        apiParams.putPostData("categoryCode", "");
        apiParams.putPostData("deviceId", bizType);
        if (!TextUtils.isEmpty(classify)) {
            apiParams.putPostData("utmRtid", classify);
        }
        JSONObject param = new JSONObject();
        param.put("lang", transmitParams);
        param.put("bizOwner", "ipc");
        param.put("reportId", reportId);
        param.put("activeTime", activeTime);
        param.put("devId", bizType);
        apiParams.putPostData("param", param.toJSONString());
        asyncRequest(apiParams, listener);
    }

    /**
     * Service-page variant: the path is empty and categoryCode is fixed to the AI-inspection
     * service. deviceId is always posted, even when empty.
     */
    public void getVideoCheckServiceUrlConfig(boolean isBuyAddition, String bizId, String bizType, String classify, String transmitParams, ResultListener<JSONObject> listener) {
        ThingApiParams apiParams = new ApiParams(API_ECM_CVAS_BASIC_URL_CONFIG_GET, "1.0");
        apiParams.setSessionRequire(true);
        apiParams.putPostData("path", "");
        apiParams.putPostData("isSupportMini", isBuyAddition);
        apiParams.putPostData("homeId", bizId);
        apiParams.putPostData("categoryCode", "ai_inspection_service");
        apiParams.putPostData("deviceId", bizType);
        if (!TextUtils.isEmpty(classify)) {
            apiParams.putPostData("utmRtid", classify);
        }
        JSONObject param = new JSONObject();
        param.put("lang", transmitParams);
        param.put("bizOwner", "ipc");
        apiParams.putPostData("param", param.toJSONString());
        asyncRequest(apiParams, listener);
    }

    /**
     * Identical to getVideoCheckServiceUrlConfig except for the categoryCode value.
     */
    public void getDataRechargeServiceUrlConfig(boolean isBuyAddition, String bizId, String bizType, String classify, String transmitParams, ResultListener<JSONObject> listener) {
        ThingApiParams apiParams = new ApiParams(API_ECM_CVAS_BASIC_URL_CONFIG_GET, "1.0");
        apiParams.setSessionRequire(true);
        apiParams.putPostData("path", "");
        apiParams.putPostData("isSupportMini", isBuyAddition);
        apiParams.putPostData("homeId", bizId);
        apiParams.putPostData("categoryCode", "traffic_service");
        apiParams.putPostData("deviceId", bizType);
        if (!TextUtils.isEmpty(classify)) {
            apiParams.putPostData("utmRtid", classify);
        }
        JSONObject param = new JSONObject();
        param.put("lang", transmitParams);
        param.put("bizOwner", "ipc");
        apiParams.putPostData("param", param.toJSONString());
        asyncRequest(apiParams, listener);
    }

    public void getAIDetectConfig(String devId, ResultListener<JSONObject> listener) {
        ThingApiParams apiParams = ApiParamsFactory.create(API_CLOUD_AI_DETECT_CONFIG_GET,
                "1.0",
                "devId",
                devId);
        asyncRequest(apiParams, JSONObject.class, listener);
    }

    /**
     * types and eventState go to the helper together with the aiCode and enableState field names.
     * The reply is parsed as a Boolean.
     */
    public void updateAIDetectEventState(String devId, String types, int eventState, ResultListener<Boolean> listener) {
        ApiParams apiParams = ApiParamsFactory.create(API_CLOUD_AI_DETECT_EVENT_UPDATE,
                "1.0",
                "devId",
                devId);

        ApiParamsFactory.putPostDataPair(apiParams, "aiCode", types, eventState, "enableState");

        asyncRequest(apiParams, Boolean.class, listener);
    }

    public void updateAIDetectSwitch(String devId, boolean switchStatus, ResultListener<Boolean> listener) {
        ThingApiParams apiParams = ApiParamsFactory.create(API_CLOUD_AI_DETECT_SWITCH_UPDATE,
                "1.0",
                "devId",
                devId);

        // The flag is posted as an int: true becomes 1 and false becomes 0.
        apiParams.putPostData("switchState",switchStatus?1:0);

        asyncRequest(apiParams, Boolean.class, listener);
    }
}
