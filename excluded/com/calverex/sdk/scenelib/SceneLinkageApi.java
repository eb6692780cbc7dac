/*
 * Builds and sends backend requests for scene and linkage rules: listing, saving, enabling,
 * triggering, binding and deleting rules, plus their conditions, actions, logs and weather-city
 * lookups. Each public method pairs an endpoint name with a version string in an ApiParams object,
 * either directly or through ApiParamsFactory, adds post fields, and passes it to an inherited
 * Business helper. That helper delivers the parsed list, bean, Boolean or raw JSONObject to the
 * caller's ResultListener. The class keeps no mutable state, so calls need no particular order.
 * The only calls between methods are updateRuleOptional delegating to updateRule and
 * queryCityByPosition using roundDouble.
 */
package com.calverex.sdk.scenelib;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.bluetooth.ApiParamsFactory;
import com.calverex.sdk.scene.bean.LocalSceneResBean;
import com.calverex.smart.android.base.ApiParams;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.ThingApiParams;
import com.calverex.smart.home.sdk.bean.scene.ActRespBean;
import com.calverex.smart.home.sdk.bean.scene.ConditionAllBean;
import com.calverex.smart.home.sdk.bean.scene.ConditionRespBean;
import com.calverex.smart.home.sdk.bean.scene.FunctionListBean;
import com.calverex.smart.home.sdk.bean.scene.PlaceFacadeBean;
import com.calverex.smart.home.sdk.bean.scene.SceneAppearance;
import com.calverex.smart.home.sdk.bean.scene.SceneBean;
import com.calverex.smart.home.sdk.bean.scene.SceneIdBean;
import com.calverex.smart.home.sdk.bean.scene.SceneLogDetailBean;
import com.calverex.smart.home.sdk.bean.scene.SceneLogResBean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SceneLinkageApi extends Business {
    /**
     * Endpoint names for the linkage and weather backend. Many methods pass the same text as a
     * string literal instead of the constant, so changing a constant alone does not change those
     * requests.
     */
    private static final String AUTH_CHILD_RULE_API = "thing.m.linkage.auth.child.rule";
    private static final String DEV_GROUP_LIST_API = "thing.m.linkage.dev.group.list";

    private static final String RECOM_LIBRARY_MATCH_API = "thing.m.linkage.recom.library.match";

    /**
     * Unlike the private names, the public constants can be read by other classes.
     */
    public static final String RECOM_RULE_HANDLE_API = "thing.m.linkage.recom.rule.handle";

    public static final String RECOM_RULE_LIST_API = "thing.m.linkage.recom.rule.list";

    private static final String RES_COVER_LIST_API = "thing.m.linkage.res.cover.list";

    private static final String RULE_SAVE_API = "thing.m.linkage.rule.save";

    public static final String TOP_RECOMMEND_RULE_LIST_API = "thing.m.linkage.top.recommend.rule.list";

    public static final String TOP_RECOMMEND_RULE_REMOVE_API = "thing.m.linkage.top.recommend.rule.remove";

    private static final String WEATHER_CITY_ID_API = "thing.p.weather.city.info.id";

    private static final String WEATHER_CITY_LIST_API = "thing.p.weather.city.info.list";

    private static final String WEATHER_CITY_POSITION_API = "thing.p.weather.city.info.position";

    private static final String ACTION_LIST_API = "thing.m.action.list";

    private static final String CONDITION_ALL_API = "thing.m.linkage.condition.all";

    private static final String CONDITION_ENV_API = "thing.m.linkage.condition.env";

    private static final String CONDITION_SOURCE_API = "thing.m.linkage.condition.source";

    private static final String COND_DEV_LIST_API = "thing.m.linkage.cond.dev.list";

    private static final String DEV_LIST_API = "thing.m.linkage.dev.list";

    private static final String FUNCTION_LIST_API = "thing.m.linkage.function.list";

    private static final String LOG_DETAIL_QUERY_API = "thing.m.linkage.log.detail.query";

    private static final String LOG_INFO_DEV_QUERY_API = "thing.m.linkage.log.info.dev.query";

    private static final String LOG_INFO_QUERY_API = "thing.m.linkage.log.info.query";

    private static final String RULE_BIND_CANDIDATES_API = "thing.m.linkage.rule.bind.candidates";

    private static final String RULE_BIND_QUERY_API = "thing.m.linkage.rule.bind.query";

    private static final String RULE_BIND_REMOVE_API = "thing.m.linkage.rule.bind.remove";

    private static final String RULE_BIND_SAVE_API = "thing.m.linkage.rule.bind.save";

    private static final String RULE_DETAIL_FIND_API = "thing.m.linkage.rule.detail.find";

    private static final String RULE_QUERY_API = "thing.m.linkage.rule.query";

    private static final String RULE_REMOVE_API = "thing.m.linkage.rule.remove";

    private static final String RULE_REMOVE_BATCH_API = "thing.m.linkage.rule.removeBatch";

    private static final String RULE_SIMPLE_QUERY_API = "thing.m.linkage.rule.simple.query";

    private static final String RULE_TRIGGER_API = "thing.m.linkage.rule.trigger";

    private static final String SCENARIO_DEVICE_LIST_API = "thing.m.scenario.device.list";

    private static final String SCENARIO_MODIFY_API = "thing.m.scenario.modify";

    /**
     * The whole gateway id list goes out as one post field. No gid or session flag is set here,
     * and the response is parsed as a list of SceneIdBean.
     */
    public void allocateSceneGroups(List<String> gatewayIds, ResultListener<ArrayList<SceneIdBean>> resultListener) {
        ThingApiParams thingApiParams = new ApiParams("thing.m.device.scene.group.alloc", "1.0");
        thingApiParams.putPostData("gwIds", gatewayIds);
        asyncArrayList(thingApiParams, SceneIdBean.class, resultListener);
    }

    // The outcome is reported through the supplied result listener.
    public void bindRuleDevice(String devId, long dpId, String gwId, String localSid, String ruleId, ResultListener<Boolean> resultListener) {
        // devId goes in through the factory and the other four identifiers are added as separate
        // post fields of one bind.save v1.0 request.
        ThingApiParams devApiParams = ApiParamsFactory.createWithParam("thing.m.linkage.rule.bind.save", "1.0", "devId", devId);
        devApiParams.putPostData("dpId", dpId);
        devApiParams.putPostData("gwId", gwId);
        devApiParams.putPostData("localSid", localSid);
        devApiParams.putPostData("ruleId", ruleId);
        asyncRequestBoolean(devApiParams, resultListener);
    }

    /**
     * gid and the session requirement are set directly on the params instead of through the
     * factory. The action string is passed through unchecked.
     */
    public void handleRecommendRule(long gid, long recomRuleId, String action, SceneBean sceneBean, ResultListener<Boolean> resultListener) {
        ThingApiParams thingApiParams = new ApiParams("thing.m.linkage.recom.rule.handle", "1.0");
        thingApiParams.setGid(gid);
        thingApiParams.setSessionRequire(true);
        thingApiParams.putPostData("recomRuleId", recomRuleId);
        thingApiParams.putPostData("action", action);
        // When sceneBean is null the ruleExpr field is left out entirely rather than sent as null.
        if (sceneBean != null) {
            thingApiParams.putPostData("ruleExpr", sceneBean);
        }
        asyncRequestBoolean(thingApiParams, resultListener);
    }

    public void matchRecommendLibrary(long gid, ResultListener<Boolean> resultListener) {
        asyncRequestBoolean(ApiParamsFactory.createWithGid("thing.m.linkage.recom.library.match", "1.0", gid, true), resultListener);
    }

    public void matchRecommendLibraryNoCache(long gid, ResultListener<Boolean> resultListener) {
        // Same endpoint as matchRecommendLibrary but at version 2.0, with useCache explicitly
        // false. The 1.0 call sends no such field.
        ThingApiParams thingApiParams = ApiParamsFactory.createWithGid("thing.m.linkage.recom.library.match", "2.0", gid, true);
        thingApiParams.putPostData("useCache", Boolean.FALSE);
        asyncRequestBoolean(thingApiParams, resultListener);
    }

    /**
     * Rounds through BigDecimal, which starts from the double's canonical decimal string. In
     * BigDecimal's legacy int constants, mode 4 is ROUND_HALF_UP, so value 120.123456 with scale 4
     * and mode 4 gives 120.1235. NaN or infinite input throws NumberFormatException.
     */
    public static double roundDouble(double value, int scale, int roundingMode) {
        return BigDecimal.valueOf(value).setScale(scale, roundingMode).doubleValue();
    }

    /**
     * Device and group actions share one endpoint. Only the version (1.0 here, 2.0 for groups) and
     * the key of the id field differ.
     */
    public void queryActionsByDevice(String devId, ResultListener<ArrayList<ActRespBean>> resultListener) {
        asyncArrayList(ApiParamsFactory.createWithSessionParam("thing.m.action.list", "1.0", "devId", devId, true), ActRespBean.class, resultListener);
    }

    public void queryActionsByGroup(String groupId, ResultListener<ArrayList<ActRespBean>> resultListener) {
        asyncArrayList(ApiParamsFactory.createWithSessionParam("thing.m.action.list", "2.0", "groupId", groupId, true), ActRespBean.class, resultListener);
    }

    public void queryAllConditions(long gid, boolean showFahrenheit, String windSpeedUnit, ResultListener<ConditionAllBean> resultListener) {
        ThingApiParams thingApiParams = ApiParamsFactory.createWithGid("thing.m.linkage.condition.all", "3.0", gid, true);
        // condAbility is always sent with the same fixed value, whatever the arguments.
        thingApiParams.putPostData("condAbility", 6L);
        thingApiParams.putPostData("showFahrenheit", showFahrenheit);
        // A null or empty windSpeedUnit leaves the field out, so the server applies its own unit.
        if (!TextUtils.isEmpty(windSpeedUnit)) {
            thingApiParams.putPostData("windSpeedUnit", windSpeedUnit);
        }
        asyncRequest(thingApiParams, ConditionAllBean.class, resultListener);
    }

    public void queryAuthChildRules(long gid, ResultListener<ArrayList<SceneBean>> resultListener) {
        asyncArrayList(ApiParamsFactory.createWithGid("thing.m.linkage.auth.child.rule", "1.0", gid, true), SceneBean.class, resultListener);
    }

    public void queryBindCandidates(String devId, ResultListener<ArrayList<SceneBean>> resultListener) {
        asyncArrayList(ApiParamsFactory.createWithParam("thing.m.linkage.rule.bind.candidates", "1.0", "devId", devId), SceneBean.class, resultListener);
    }

    public void queryCities(String countryCode, ResultListener<ArrayList<PlaceFacadeBean>> resultListener) {
        // Of the three weather-city queries, only this one asks for a session.
        ThingApiParams thingApiParams = new ApiParams("thing.p.weather.city.info.list", "1.0");
        thingApiParams.putPostData("countryCode", countryCode);
        thingApiParams.setSessionRequire(true);
        asyncArrayList(thingApiParams, PlaceFacadeBean.class, resultListener);
    }

    public void queryCityById(long cityId, ResultListener<PlaceFacadeBean> resultListener) {
        ThingApiParams thingApiParams = new ApiParams("thing.p.weather.city.info.id", "1.0");
        thingApiParams.putPostData("cityId", cityId);
        asyncRequest(thingApiParams, PlaceFacadeBean.class, resultListener);
    }

    public void queryCityByPosition(String longitude, String latitude, ResultListener<PlaceFacadeBean> resultListener) {
        ThingApiParams thingApiParams = new ApiParams("thing.p.weather.city.info.position", "1.0");
        // Each coordinate string is parsed and rounded to four decimal places, half-up, before
        // being sent back as text. For example "120.123456" becomes "120.1235". A non-numeric
        // string throws NumberFormatException and null throws NullPointerException, both before
        // any request is built.
        thingApiParams.putPostData("lon", String.valueOf(roundDouble(Double.parseDouble(longitude), 4, 4)));
        thingApiParams.putPostData("lat", String.valueOf(roundDouble(Double.parseDouble(latitude), 4, 4)));
        asyncRequest(thingApiParams, PlaceFacadeBean.class, resultListener);
    }

    public void queryConditionDevices(long gid, int type, ResultListener<ArrayList<String>> resultListener) {
        ThingApiParams thingApiParams = ApiParamsFactory.createWithGid("thing.m.linkage.cond.dev.list", "1.0", gid, true);
        // The type code is forwarded unchanged, and the reply is a plain list of strings.
        thingApiParams.putPostData("type", type);
        asyncArrayList(thingApiParams, String.class, resultListener);
    }

    public void queryConditionSourcesByDevice(String devId, ResultListener<ArrayList<ConditionRespBean>> resultListener) {
        ThingApiParams thingApiParams = new ApiParams("thing.m.linkage.condition.source", "4.0");
        thingApiParams.putPostData("devId", devId);
        thingApiParams.setSessionRequire(true);
        asyncArrayList(thingApiParams, ConditionRespBean.class, resultListener);
    }

    /**
     * The reply is handed over as a raw JSONObject with no bean mapping. gid travels as a post
     * field here, not through the gid setter or factory.
     */
    public void queryDeviceGroupList(long gid, ResultListener<JSONObject> resultListener) {
        ThingApiParams thingApiParams = ApiParamsFactory.createWithSession("thing.m.linkage.dev.group.list", "3.0", true);
        thingApiParams.putPostData("gid", gid);
        asyncRequest(thingApiParams, resultListener);
    }

    public void queryDeviceIdsByGroup(long gid, String sourceType, ResultListener<ArrayList<String>> resultListener) {
        // As in queryDeviceGroupList, gid is a post field on a session-only params object.
        ThingApiParams thingApiParams = ApiParamsFactory.createWithSession("thing.m.linkage.dev.list", "2.0", true);
        thingApiParams.putPostData("gid", gid);
        thingApiParams.putPostData("sourceType", sourceType);
        asyncArrayList(thingApiParams, String.class, resultListener);
    }

    /**
     * Pages through one device's scene log entries between startTime and endTime, at most size per
     * page.
     */
    public void queryDeviceLogInfo(long gid, String devId, long startTime, long endTime, int size, String lastId, long lastRecordTime, ResultListener<SceneLogResBean> resultListener) {
        ThingApiParams thingApiParams = ApiParamsFactory.createWithGid(LOG_INFO_DEV_QUERY_API, "1.0", gid, true);
        thingApiParams.putPostData("devId", devId);
        thingApiParams.putPostData("startTime", startTime);
        thingApiParams.putPostData("endTime", endTime);
        thingApiParams.putPostData("size", size);
        // Both cursor values must be present to request a later page. If lastId is "abc" but
        // lastRecordTime is 0, neither is sent and the first page comes back again.
        if (!TextUtils.isEmpty(lastId) && lastRecordTime != 0) {
            thingApiParams.putPostData("lastId", lastId);
            thingApiParams.putPostData("lastRecordTime", lastRecordTime);
        }
        asyncRequest(thingApiParams, SceneLogResBean.class, resultListener);
    }

    @Deprecated
    public void queryEnvConditions(boolean showFahrenheit, ResultListener<ArrayList<ConditionRespBean>> resultListener) {
        // Returns a flat list of environment conditions at version 2.0, with only the
        // temperature-unit flag as input.
        ThingApiParams thingApiParams = ApiParamsFactory.createWithSession("thing.m.linkage.condition.env", "2.0", true);
        thingApiParams.putPostData("showFahrenheit", showFahrenheit);
        asyncArrayList(thingApiParams, ConditionRespBean.class, resultListener);
    }

    public void queryFunctionsByDevice(String devId, ResultListener<ArrayList<FunctionListBean>> resultListener) {
        // Device and group lookups use the same endpoint and version 3.0, differing only in the
        // key of the id field.
        asyncArrayList(ApiParamsFactory.createWithSessionParam(FUNCTION_LIST_API, "3.0", "devId", devId, true), FunctionListBean.class, resultListener);
    }

    public void queryFunctionsByGroup(String groupId, ResultListener<ArrayList<FunctionListBean>> resultListener) {
        asyncArrayList(ApiParamsFactory.createWithSessionParam(FUNCTION_LIST_API, "3.0", "groupId", groupId, true), FunctionListBean.class, resultListener);
    }

    public void queryLocalScenesByDevice(String devId, ResultListener<ArrayList<LocalSceneResBean>> resultListener) {
        // Reads the local scenes bound to a device from bind.query. bindRuleDevice writes through
        // the bind.save endpoint.
        asyncArrayList(ApiParamsFactory.createWithParam("thing.m.linkage.rule.bind.query", "1.0", "devId", devId), LocalSceneResBean.class, resultListener);
    }

    public void queryLogDetail(long gid, String eventId, long startTime, long endTime, long returnType, ResultListener<ArrayList<SceneLogDetailBean>> resultListener) {
        ThingApiParams thingApiParams = ApiParamsFactory.createWithGid(LOG_DETAIL_QUERY_API, "1.0", gid, true);
        thingApiParams.putPostData("eventId", eventId);
        thingApiParams.putPostData("startTime", startTime);
        thingApiParams.putPostData("endTime", endTime);
        // returnType is forwarded unchanged as a long; no value is checked here.
        thingApiParams.putPostData("returnType", returnType);
        asyncArrayList(thingApiParams, SceneLogDetailBean.class, resultListener);
    }

    /**
     * Same paging rules as queryDeviceLogInfo, but across the whole gid with no device filter.
     */
    public void queryLogInfo(long gid, long startTime, long endTime, int size, String lastId, long lastRecordTime, ResultListener<SceneLogResBean> resultListener) {
        ThingApiParams thingApiParams = ApiParamsFactory.createWithGid("thing.m.linkage.log.info.query", "1.0", gid, true);
        thingApiParams.putPostData("startTime", startTime);
        thingApiParams.putPostData("endTime", endTime);
        thingApiParams.putPostData("size", size);
        if (!TextUtils.isEmpty(lastId) && lastRecordTime != 0) {
            thingApiParams.putPostData("lastId", lastId);
            thingApiParams.putPostData("lastRecordTime", lastRecordTime);
        }
        asyncRequest(thingApiParams, SceneLogResBean.class, resultListener);
    }

    public void queryRecommendRules(long gid, ResultListener<ArrayList<SceneBean>> resultListener) {
        asyncArrayList(ApiParamsFactory.createWithGid("thing.m.linkage.recom.rule.list", "3.0", gid, true), SceneBean.class, resultListener);
    }

    public void queryRecommendRulesBySize(long gid, String devId, int size, ResultListener<ArrayList<SceneBean>> resultListener) {
        // Version 4.0 of the recommend list adds devId and size through setApiParam.
        // queryRecommendRules uses version 3.0 with neither.
        ApiParams apiParams = ApiParamsFactory.createWithGid("thing.m.linkage.recom.rule.list", "4.0", gid, true);
        ApiParamsFactory.setApiParam(apiParams, "devId", devId, size, "size");
        asyncArrayList(apiParams, SceneBean.class, resultListener);
    }

    public void queryResCoverList(ResultListener<ArrayList<String>> resultListener) {
        // Version 1.0 of res.cover.list is parsed as a list of strings. querySceneAppearance calls
        // the same endpoint at 2.0 and parses a single SceneAppearance.
        asyncArrayList(ApiParamsFactory.createWithSession(RES_COVER_LIST_API, "1.0", true), String.class, resultListener);
    }

    public void querySceneAppearance(ResultListener<SceneAppearance> resultListener) {
        asyncRequest(ApiParamsFactory.createWithSession("thing.m.linkage.res.cover.list", "2.0", true), SceneAppearance.class, resultListener);
    }

    public void queryRuleDetail(long gid, String ruleId, ResultListener<SceneBean> resultListener) {
        ThingApiParams thingApiParams = ApiParamsFactory.createWithGid("thing.m.linkage.rule.detail.find", "2.0", gid, true);
        thingApiParams.putPostData("ruleId", ruleId);
        asyncRequest(thingApiParams, SceneBean.class, resultListener);
    }

    public void queryRules(long gid, ResultListener<ArrayList<SceneBean>> resultListener) {
        asyncArrayList(ApiParamsFactory.createWithGid("thing.m.linkage.rule.query", "5.0", gid, true), SceneBean.class, resultListener);
    }

    public void querySimpleRules(long gid, ResultListener<ArrayList<SceneBean>> resultListener) {
        asyncArrayList(ApiParamsFactory.createWithGid("thing.m.linkage.rule.simple.query", "4.0", gid, true), SceneBean.class, resultListener);
    }

    public void queryTopRecommendRules(long gid, ResultListener<ArrayList<SceneBean>> resultListener) {
        asyncArrayList(ApiParamsFactory.createWithGid("thing.m.linkage.top.recommend.rule.list", "1.0", gid, true), SceneBean.class, resultListener);
    }

    public void removeRule(String ruleId, ResultListener<Boolean> resultListener) {
        asyncRequestBoolean(ApiParamsFactory.createWithSessionParam("thing.m.linkage.rule.remove", "1.0", "ruleId", ruleId, true), resultListener);
    }

    /**
     * All ids go in one string field. The caller must build any separator format the server
     * expects.
     */
    public void removeRuleBatch(long gid, String ruleIds, ResultListener<Boolean> resultListener) {
        ThingApiParams thingApiParams = ApiParamsFactory.createWithGid("thing.m.linkage.rule.removeBatch", "1.0", gid, true);
        thingApiParams.putPostData("ruleIds", ruleIds);
        asyncRequestBoolean(thingApiParams, resultListener);
    }

    // Only builds the unbind parameters; no request is sent.
    public void removeRuleBind(String devId, long dpId, ResultListener<Boolean> resultListener) {
        ApiParamsFactory.createWithParam("thing.m.linkage.rule.bind.remove", "1.0", "devId", devId).putPostData("dpId", dpId);
    }

    public void removeTopRecommendRule(long gid, String recommendId, ResultListener<Boolean> resultListener) {
        // Like handleRecommendRule, this sets gid and the session flag directly on a new
        // ApiParams.
        ThingApiParams thingApiParams = new ApiParams("thing.m.linkage.top.recommend.rule.remove", "1.0");
        thingApiParams.setGid(gid);
        thingApiParams.setSessionRequire(true);
        thingApiParams.putPostData("recommendId", recommendId);
        asyncRequestBoolean(thingApiParams, resultListener);
    }

    /**
     * The bean is put as an object in ruleExpr. updateRule instead sends it pre-serialised to a
     * JSON string along with its id.
     */
    public void saveRule(long gid, SceneBean sceneBean, ResultListener<SceneBean> resultListener) {
        ThingApiParams thingApiParams = new ApiParams("thing.m.linkage.rule.save", "5.0");
        thingApiParams.putPostData("ruleExpr", sceneBean);
        thingApiParams.setGid(gid);
        thingApiParams.setSessionRequire(true);
        asyncRequest(thingApiParams, SceneBean.class, resultListener);
    }

    public void setRuleEnabled(boolean enable, String ruleId, ResultListener<Boolean> resultListener) {
        // The flag picks the endpoint: true calls rule.enable and false calls rule.disable, both
        // at 1.0. No gid or session flag is set.
        ThingApiParams thingApiParams = new ApiParams(enable ? "thing.m.linkage.rule.enable" : "thing.m.linkage.rule.disable", "1.0");
        thingApiParams.putPostData("ruleId", ruleId);
        asyncRequest(thingApiParams, Boolean.class, resultListener);
    }

    public void setRuleEnabledWithTime(String ruleId, int time, ResultListener<Boolean> resultListener) {
        // Version 2.0 of rule.enable adds a time value passed through as an int.
        ThingApiParams thingApiParams = ApiParamsFactory.createWithParam("thing.m.linkage.rule.enable", "2.0", "ruleId", ruleId);
        thingApiParams.putPostData("time", time);
        asyncRequest(thingApiParams, Boolean.class, resultListener);
    }

    public void sortRules(long gid, List<String> sortedRuleIds, ResultListener<Boolean> resultListener) {
        ThingApiParams thingApiParams = new ApiParams("thing.m.linkage.rule.sort", "1.0");
        thingApiParams.setGid(gid);
        // The list order is sent as is, so the caller's order is the order requested. No session
        // flag is set.
        thingApiParams.putPostData("sortedRuleIds", sortedRuleIds);
        asyncRequest(thingApiParams, Boolean.class, resultListener);
    }

    public void triggerRule(String ruleId, ResultListener<Boolean> resultListener) {
        asyncRequestBoolean(ApiParamsFactory.createWithSessionParam("thing.m.linkage.rule.trigger", "1.0", "ruleId", ruleId, true), resultListener);
    }

    public void updateRule(SceneBean sceneBean, ResultListener<SceneBean> resultListener) {
        ThingApiParams thingApiParams = ApiParamsFactory.createWithSession("thing.m.linkage.rule.save", "5.0", true);
        // getId is read first, so a null sceneBean throws before any request goes out.
        thingApiParams.putPostData("id", sceneBean.getId());
        // ruleExpr carries the fastjson text of the whole bean, and the id is also sent
        // separately.
        thingApiParams.putPostData("ruleExpr", JSON.toJSONString(sceneBean));
        asyncRequest(thingApiParams, SceneBean.class, resultListener);
    }

    public void updateRuleOptional(boolean needCleanGidSid, SceneBean sceneBean, ResultListener<SceneBean> resultListener) {
        // When true, this builds the same request as updateRule plus needCleanGidSid set to true.
        // When false, it calls updateRule unchanged and the flag is never sent.
        if (needCleanGidSid) {
            ThingApiParams thingApiParams = ApiParamsFactory.createWithSession("thing.m.linkage.rule.save", "5.0", true);
            thingApiParams.putPostData("id", sceneBean.getId());
            thingApiParams.putPostData("ruleExpr", JSON.toJSONString(sceneBean));
            thingApiParams.putPostData("needCleanGidSid", needCleanGidSid);
            asyncRequest(thingApiParams, SceneBean.class, resultListener);
            return;
        }
        updateRule(sceneBean, resultListener);
    }
}
