/*
 * Builds one tracking event from a tag, name, attribute map and device-info map, serializes it to
 * JSON and uploads it through a single CfgLogStatBusiness held by the enum singleton. The short
 * event overload delegates to the full one, which fills in a fresh id, a timestamp, device info
 * and the app session id before reporting. Results come back through the caller's listener. When
 * it is given, that listener receives the success or failure unchanged.
 */
package com.calverex.sdk.log.cfgLog;

import com.alibaba.fastjson.JSON;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 日志埋点上报
 *
 */
public enum CfgEventAnalysisImpl {

    /**
     * The single enum constant makes this a process-wide singleton, so every caller shares the
     * same reporter instance.
     */
    INSTANCE;

    private static final String TAG = "EventAnalysisImpl";
    /**
     * Created once with the enum constant and reused by every event call.
     */
    private final CfgLogStatBusiness cfgLogStatBusiness = new CfgLogStatBusiness();

    /**
     * 日志唯一id
     *
     * @return 返回创建的UUID。
     */
    public static String createUUID() {
        UUID uuid = UUID.randomUUID();
        String uuidStr = uuid.toString();
        // The 36-character random UUID loses its four hyphens, giving 32 hex characters.
        return uuidStr.replace("-", "");
    }


    /**
     * 埋点分析上传接口
     *
     * @param eventID   埋点标签
     * @param eventName 事件唯一标识，用于区分事件。
     * @param content   日志属性。
     * @param callback  返回结果。
     */
    public void event(final String eventID, final String eventName,
                      Map<String, Object> content,
                      final Business.ResultListener<Boolean> callback) {
        // Passes false for isSkipLocalInfo and null infos, so device info always comes from
        // CfgPhoneInfo.
        event(eventID, eventName,false, content, null, callback);
    }

    /**
     * 埋点分析上传接口
     *
     * @param eventTag        埋点标签
     * @param eventName       事件唯一标识，用于区分事件。
     * @param isSkipLocalInfo 传给 CfgPhoneInfo.getInfo 的参数。
     * @param content         日志属性。
     * @param infos           设备信息，为空时从 CfgPhoneInfo 获取。
     * @param callback        返回结果。
     */
    public void event(final String eventTag, final String eventName, boolean isSkipLocalInfo,
                      Map<String, Object> content,
                      Map<String,Object> infos,
                      final Business.ResultListener<Boolean> callback) {
        if (content == null) {
            // A null attribute map becomes an empty one, so the timestamp lookup and setAttributes
            // never see null.
            content = new HashMap<>(12);
        }

        CfgBigData cfgBigData = new CfgBigData();
        cfgBigData.setEventID(createUUID());
        cfgBigData.setEventTag(eventTag);
        cfgBigData.setEvent(eventName);
        if (content.containsKey("cfg_timestamp")) {
            // The key is removed from the caller's map so it is not also sent as an attribute. For
            // example, {cfg_timestamp=123, k=v} gives timestamp "123" and attributes {k=v}.
            cfgBigData.setTimestamp(String.valueOf(content.remove("cfg_timestamp")));
        } else {
            cfgBigData.setTimestamp(String.valueOf(System.currentTimeMillis()));
        }
        cfgBigData.setAttributes(content);

        if (infos == null) {
            infos = CfgPhoneInfo.getInfo(isSkipLocalInfo);
        }
        // Written into whichever map is used, including one passed in by the caller, and replaces
        // any sessionID already there.
        infos.put("sessionID", CfgStartSessionTool.getInstance().getAppStartId());

        cfgBigData.setInfos(infos);

        List<CfgBigData> datas = new ArrayList<>();
        datas.add(cfgBigData);

        // Sent as a JSON array holding exactly one event.
        String msg = JSON.toJSONString(datas);
        cfgLogStatBusiness.reportLog(msg, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean aBoolean, String errorMsg) {
                if (callback != null) {
                    callback.onFailure(bizResponse, aBoolean, errorMsg);
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean aBoolean, String errorMsg) {
                if (callback != null) {
                    callback.onSuccess(bizResponse, aBoolean, errorMsg);
                }
            }
        });

    }
}
