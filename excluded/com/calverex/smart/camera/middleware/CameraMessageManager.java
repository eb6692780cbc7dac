/*
 * Implements the camera message API as asynchronous server requests, all sent through one lazily
 * created CameraBusiness2. Alarm message lists take two steps: the storage secret is obtained
 * first, then the list request is sent. The secret comes from the storageSecret field when it is
 * non-empty, otherwise from a secret request whose CloudSecretListener feeds AlarmListCallback.
 * AlarmListCallback sends the list request and hands its reply to AlarmListResultListener.
 * Deletion, motion-day queries, classification tags, AI tags, cover images and the service URL are
 * single requests, each with a small callback adapter. Several overloads only fill in defaults and
 * delegate.
 */
package com.calverex.smart.camera.middleware;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.bluetooth.ApiParamsFactory;
import com.calverex.smart.android.base.ApiParams;
import com.calverex.smart.android.camera.sdk.api.IThingCameraMessage;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.ThingApiParams;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.camera.utils.chaos.L;
import com.calverex.smart.camera.utils.chaos.TimeZoneUtils;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.smart.ipc.messagecenter.bean.AITagBean;
import com.calverex.smart.ipc.messagecenter.bean.CameraMessageBean;
import com.calverex.smart.ipc.messagecenter.bean.CameraMessageClassifyBean;

import java.util.List;
import java.util.TimeZone;

public final class CameraMessageManager implements IThingCameraMessage {
    /**
     * Created on first use by getBusiness; destroy calls onDestroy on it only when it was created.
     */
    public CameraBusiness2 business;
    /**
     * Read before each alarm list request; a non-empty value skips the secret request entirely.
     */
    public String storageSecret;

    /* Receives the storage secret and then requests the message list with it. */
    static final class AlarmListCallback implements IThingResultCallback {
        /**
         * Supplies the CameraBusiness2 used for the list request.
         */
        final CameraMessageManager manager;
        /**
         * Request body built by requestAlarmDetectionMessageList, sent as a JSON string.
         */
        final JSONObject params;
        /**
         * Caller's callback; AlarmListResultListener reaches it through this field.
         */
        final IThingResultCallback callback;

        public AlarmListCallback(CameraMessageManager cameraMessageManager, JSONObject jSONObject, IThingResultCallback iThingResultCallback) {
            this.manager = cameraMessageManager;
            this.params = jSONObject;
            this.callback = iThingResultCallback;
        }

        /**
         * Receives the secret either directly from requestAlarmDetectionMessageList or from the
         * secret request. It passes the secret to a new AlarmListResultListener along with this
         * object, so the final result reaches the caller's callback.
         */
        @Override
        public final void onSuccess(Object obj) {
            String secret = (String) obj;
            Business cameraBusiness = this.manager.getBusiness();
            String json = this.params.toJSONString();
            AlarmListResultListener alarmListResultListener = new AlarmListResultListener(this, secret);
            cameraBusiness.asyncRequest(ApiParamsFactory.createParams("thing.m.msg.list.by.json", "2.0", "json", json), alarmListResultListener);
        }

        /**
         * A failure to obtain the secret goes straight to the caller, and no list request is sent.
         */
        @Override
        public final void onError(String str, String str2) {
            this.callback.onError(str, str2);
        }
    }

    public static final class MotionDaysCallback implements Business.ResultListener {
        public final IThingResultCallback callback;

        public MotionDaysCallback(IThingResultCallback iThingResultCallback) {
            this.callback = iThingResultCallback;
        }

        @Override
        public final void onFailure(BusinessResponse businessResponse, Object obj, String str) {
            // Code -1301 and a fixed message are used only when no response object is present.
            String errorCode = String.valueOf(-1301);
            String error = "queryMotionDaysByMonth error";
            if (businessResponse != null) {
                error = businessResponse.getErrorMsg();
                errorCode = businessResponse.getErrorCode();
            }
            this.callback.onError(errorCode, error);
        }

        @Override
        public final void onSuccess(BusinessResponse businessResponse, Object obj, String str) {
            // Converts the JSON array reply into a list of strings by serializing it and parsing
            // it again as String elements.
            this.callback.onSuccess(JSON.parseArray(((JSONArray) obj).toJSONString(), String.class));
        }
    }

    /**
     * Lazy creation, so destroy can run before any request without building a CameraBusiness2.
     */
    public final CameraBusiness2 getBusiness() {
        if (this.business == null) {
            this.business = new CameraBusiness2();
        }
        return this.business;
    }

    @Override
    public final void deleteMotionMessageList(List<String> list, IThingResultCallback<Boolean> iThingResultCallback) {
        // A null callback is only logged and the request is not sent.
        if (iThingResultCallback == null) {
            L.e("ThingCameraMessage", "deleteMotionMessageList callback is null");
            return;
        }
        // A null or empty id list fails with code -1310 before any request is made.
        if (list == null || list.isEmpty()) {
            iThingResultCallback.onError("-1310", "deleteMotionMessageList ids is empty");
            return;
        }
        // Joins the ids with commas and no trailing separator: ["a","b","c"] gives "a,b,c".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i));
            if (i != list.size() - 1) {
                sb.append(",");
            }
        }
        getBusiness().asyncRequest(ApiParamsFactory.createParamsWithFlag("thing.m.msg.remove", "1.0", "ids", sb.toString(), true), Boolean.class, new DeleteMotionCallback(iThingResultCallback));
    }

    @Override
    public final void destroy() {
        CameraBusiness2 cameraBusiness2 = this.business;
        if (cameraBusiness2 != null) {
            cameraBusiness2.onDestroy();
        }
    }

    @Override
    public final void getAlarmDetectionMessageList(String str, int i, int i2, String[] strArr, int i3, int i4, int i5, boolean z, IThingResultCallback<List<CameraMessageBean>> iThingResultCallback) {
        // Delegates with sourceIds set to null, so that key is left out of the request body.
        requestAlarmDetectionMessageList(str, i, i2, strArr, null, i3, i4, i5, z, iThingResultCallback);
    }

    /* The storage secret is fetched once and cached before the list is requested. */
    public final void requestAlarmDetectionMessageList(String str, int i, int i2, String[] strArr, String[] strArr2, int i3, int i4, int i5, boolean z, IThingResultCallback<List<CameraMessageBean>> iThingResultCallback) {
        if (iThingResultCallback == null) {
            L.e("ThingCameraMessage", "getAlarmDetectionMessageList callback is null");
            return;
        }
        // Integer arguments map as i to startTime, i2 to endTime, i3 to offset, i4 to limit and i5
        // to msgType; z becomes keepOrig.
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("msgSrcId", (Object) str);
        jSONObject.put("startTime", (Object) Integer.valueOf(i));
        jSONObject.put("endTime", (Object) Integer.valueOf(i2));
        jSONObject.put("msgType", (Object) Integer.valueOf(i5));
        jSONObject.put("limit", (Object) Integer.valueOf(i4));
        jSONObject.put("keepOrig", (Object) Boolean.valueOf(z));
        jSONObject.put("offset", (Object) Integer.valueOf(i3));
        // The array keys are added only when their arrays are non-null, so null omits them from
        // the body.
        if (strArr != null) {
            jSONObject.put("msgCodes", (Object) strArr);
        }
        if (strArr2 != null) {
            jSONObject.put("sourceIds", (Object) strArr2);
        }
        AlarmListCallback alarmListCallback = new AlarmListCallback(this, jSONObject, iThingResultCallback);
        // With a cached non-empty secret, the list request starts synchronously on the calling
        // thread, and no secret request is sent.
        if (!TextUtils.isEmpty(this.storageSecret)) {
            alarmListCallback.onSuccess(this.storageSecret);
        } else {
            // The secret is requested for the device id str; CloudSecretListener receives the
            // reply and continues with alarmListCallback.
            getBusiness().asyncRequest(ApiParamsFactory.createParams("thing.m.ipc.storage.secret.get", "1.0", "devId", str), JSONObject.class, new CloudSecretListener(this, alarmListCallback));
        }
    }

    @Override
    public final void getLatestMessageImage(String str, IThingResultCallback<String> iThingResultCallback) {
        // Sends the single id str as the "devIds" parameter; the reply is parsed as a String for
        // LatestImageCallback.
        getBusiness().asyncRequest(ApiParamsFactory.createParams("thing.m.cover.get", "1.0", "devIds", str), String.class, new LatestImageCallback(iThingResultCallback));
    }

    @Override
    public final void getMessageAITags(String str, IThingResultCallback<List<AITagBean>> iThingResultCallback) {
        if (iThingResultCallback == null) {
            L.e("ThingCameraMessage", "queryAlarmDetectionClassify callback is null");
        } else {
            // asyncArrayList parses the reply as a list of AITagBean for AiTagsCallback.
            getBusiness().asyncArrayList(ApiParamsFactory.createParams("m.ipc.msg.algorithm.tag.get", "1.0", "devId", str), AITagBean.class, new AiTagsCallback(iThingResultCallback));
        }
    }

    @Override
    public final void getVideoCheckServiceUrl(Business.ResultListener<JSONObject> resultListener) {
        CameraBusiness2 cameraBusiness = getBusiness();
        // Built directly rather than through ApiParamsFactory, so bizCode is sent as post data and
        // the request is marked as needing a session.
        ThingApiParams thingApiParams = new ApiParams("thing.m.app.domain.query", "3.0");
        thingApiParams.putPostData("bizCode", "ipc_security_vas");
        thingApiParams.setSessionRequire(true);
        // The raw JSONObject reply goes to the caller's listener with no adapter.
        cameraBusiness.asyncRequest(thingApiParams, JSONObject.class, resultListener);
    }

    @Override
    public final void queryAlarmDetectionClassify(String str, IThingResultCallback<List<CameraMessageClassifyBean>> iThingResultCallback) {
        if (iThingResultCallback == null) {
            L.e("ThingCameraMessage", "queryAlarmDetectionClassify callback is null");
        } else {
            getBusiness().asyncArrayList(ApiParamsFactory.createParams("thing.m.ipc.msg.sort.tag.get", "1.0", "devId", str), CameraMessageClassifyBean.class, new ClassifyCallback(iThingResultCallback));
        }
    }

    @Override
    public final void queryMotionDaysByMonth(String str, int i, int i2, String str2, IThingResultCallback<List<String>> iThingResultCallback) {
        // Supplies msgType "4" as the default.
        queryMotionDaysByMonth(str, i, i2, str2, "4", iThingResultCallback);
    }

    @Override
    public final void getAlarmDetectionMessageList(String str, int i, int i2, String[] strArr, int i3, int i4, IThingResultCallback<List<CameraMessageBean>> iThingResultCallback) {
        // Defaults: no sourceIds, msgType 4 and keepOrig true.
        requestAlarmDetectionMessageList(str, i, i2, strArr, null, i3, i4, 4, true, iThingResultCallback);
    }

    @Override
    public final void queryMotionDaysByMonth(String str, int i, int i2, IThingResultCallback<List<String>> iThingResultCallback) {
        // Uses the id of the JVM's default time zone and msgType "4".
        queryMotionDaysByMonth(str, i, i2, TimeZone.getDefault().getID(), "4", iThingResultCallback);
    }

    @Override
    public final void queryMotionDaysByMonth(String str, int i, int i2, String str2, String str3, IThingResultCallback<List<String>> iThingResultCallback) {
        if (iThingResultCallback == null) {
            L.e("ThingCameraMessage", "queryMotionDaysByMonth callback is null");
            return;
        }
        // The msgSrcId is taken from the device bean found for str, not from str itself.
        String devId = DeviceBeanLookup.getDeviceBean(str).getDevId();
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("msgSrcId", (Object) devId);
        // A null or empty msgType is left out of the body.
        if (!TextUtils.isEmpty(str3)) {
            jSONObject.put("msgType", (Object) str3);
        }
        // The time zone id is converted by TimeZoneUtils before it is sent.
        jSONObject.put("timeZone", (Object) TimeZoneUtils.getTimezoneGCMById(str2));
        // Joins i and i2 with a hyphen and no zero padding, so an i2 of 7 gives "-7", not "-07".
        jSONObject.put("month", (Object) (i + "-" + i2));
        getBusiness().asyncRequest(ApiParamsFactory.createParams("thing.m.msg.days.by.json", "2.0", "json", jSONObject.toJSONString()), JSONArray.class, new MotionDaysCallback(iThingResultCallback));
    }

    @Override
    public final void getAlarmDetectionMessageList(String str, int i, int i2, String[] strArr, String[] strArr2, int i3, int i4, IThingResultCallback<List<CameraMessageBean>> iThingResultCallback) {
        // Same defaults as the shorter overload, but passes the caller's sourceIds through.
        requestAlarmDetectionMessageList(str, i, i2, strArr, strArr2, i3, i4, 4, true, iThingResultCallback);
    }
}
