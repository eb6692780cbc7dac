/*
 * Builds server API requests for a home's devices, groups, meshes, shared devices, product
 * properties and relations, sends most of them bundled into one batch request, and folds the
 * results back into aggregate beans. requestHomeList, requestSecondaryList, requestGroupDevices
 * and requestRelationList collect ApiBean descriptors from the ApiParam-region factories and pass
 * them to batchInvoke with a callback object. That callback later calls a static dispatch method,
 * which runs the matching parse method on this instance. The parsers pick out each result by its
 * api name, not its position. The two timing fields are written by those callbacks, not here; the
 * other request methods send a single API through asyncRequest or asyncArrayList.
 */
package com.calverex.sdk.home;

import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.calverex.sdk.bluetooth.ApiParamsFactory;
import com.calverex.sdk.home.bean.DeviceSortResponseBean;
import com.calverex.sdk.home.bean.HomeResponseBean;
import com.calverex.sdk.home.bean.MeshListResponseBean;
import com.calverex.sdk.home.bean.ThingListDataBean;
import com.calverex.sdk.home.bean.ThingLocalDeviceListDataBean;
import com.calverex.sdk.home.bean.ThingRelationListDataBean;
import com.calverex.sdk.home.bean.ThingSecondaryListDataBean;
import com.calverex.smart.android.base.ApiParams;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.ThingApiParams;
import com.calverex.smart.android.network.ThingSmartNetWork;
import com.calverex.smart.android.network.bean.ApiBean;
import com.calverex.smart.android.network.bean.ApiResponeBean;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.home.sdk.bean.DeviceBizPropBean;
import com.calverex.smart.home.sdk.bean.ProductRefBean;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.interior.device.bean.GroupRespBean;
import com.calverex.smart.sdk.bean.BeaconMeshBean;
import com.calverex.smart.sdk.bean.BleMeshBean;
import com.calverex.smart.sdk.bean.BlueMeshBean;
import com.calverex.smart.sdk.bean.ProductBean;
import com.calverex.smart.sdk.bean.ProductPanelInfoBean;
import com.calverex.smart.sdk.bean.ProductStandardConfig;
import com.calverex.smart.sdk.bean.ShortCutBean;
import com.calverex.smart.sdk.bean.SigMeshBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Internal business helper that executes grouped API batch invocations and converts their responses.
 */
public class HomeDeviceBusiness extends Business {
    /**
     * Each name is both put into a request and used as a case label in the parsers, which compare
     * it with ApiResponeBean.getApi(). A result whose name matches no label is ignored. A null
     * name makes the string switch throw NullPointerException, which the surrounding catch
     * absorbs.
     */
    public static final String API_LOCATION_GET = "m.life.location.get";

    public static final String API_DEVICE_REF_INFO_LIST = "m.life.device.ref.info.my.list";

    public static final String API_MY_GROUP_DEVICE_LIST = "m.life.my.group.device.list";

    public static final String API_MY_GROUP_MESH_LIST = "m.life.my.group.mesh.list";

    public static final String API_MY_GROUP_DEVICE_GROUP_LIST = "m.life.my.group.device.group.list";

    public static final String API_SIG_MESH_LIST = "thing.m.device.sig.mesh.list";

    public static final String API_MY_GROUP_DEVICE_RELATION_LIST = "m.life.my.group.device.relation.list";

    public static final String API_SHARED_DEVICE_LIST = "thing.m.my.shared.device.list";

    public static final String API_SHARED_DEVICE_GROUP_LIST = "thing.m.my.shared.device.group.list";

    public static final String API_MY_GROUP_DEVICE_SORT_LIST = "m.life.my.group.device.sort.list";

    @Deprecated
    public static final String API_DEVICE_PRODUCT_REF_LIST = "thing.m.device.product.ref.list";

    public static final String API_MY_RULE_DEVICE_LIST = "thing.m.my.rule.device.list";

    public static final String API_PRODUCT_EXT_PROP_LIST = "m.life.product.ext.prop.list";

    @Deprecated
    public static final String API_DEVICE_BIZ_PROP_LIST = "thing.m.device.biz.prop.list";

    @Deprecated
    public static final String API_PRODUCT_STANDARD_CONFIG_LIST = "m.life.product.standard.config.list";

    public static final String API_DEVICE_EXT_PROP_LIST = "m.life.device.ext.prop.list";

    public static final String API_PRODUCT_UI_INFO_BATCH_GET = "thing.m.product.ui.info.batch.get";

    /**
     * Sent on its own by requestLocalDeviceList rather than in a batch, so its result never passes
     * through the batch parsers.
     */
    public static final String API_APP_SMART_LOCAL_DEVICE_LIST = "m.life.app.smart.local.device.list";

    /**
     * 记录首页主要请求耗时。
     */
    public long mainRequestTime;

    /**
     * 记录次级请求耗时。
     */
    public long secondaryRequestTime;

    /**
     * Holds the value HomeListCallback.onSuccess computes as response time minus request time from
     * the BusinessResponse; for example, 1000 and 1350 give 350. It stays 0 until the first
     * successful requestHomeList batch, and requestGroupDevices never changes it.
     */
    public long getMainRequestTime() {
        return mainRequestTime;
    }

    /**
     * Both SecondaryListCallback and RelationCallback overwrite this field, so it reflects
     * whichever of requestSecondaryList or requestRelationList succeeded last.
     */
    public long getSecondaryRequestTime() {
        return secondaryRequestTime;
    }


    /**
     * 批量获取首页、分组、mesh、共享设备等基础数据。
     *
     * @param gid      home id.
     * @param listener Callback, which returns the aggregated list payload.
     */
    public void requestHomeList(long gid, final ResultCallback<ThingListDataBean> listener) {
        // Eight APIs go into one batch, and their order here does not matter because
        // parseHomeResponses matches results by api name. sortListApi takes a string, so gid + ""
        // turns 42 into "42": the sort request carries the id as text while the others carry a
        // number.
        ArrayList<ApiBean> dataList = new ArrayList<>();

        dataList.add(sortListApi(gid + ""));
        dataList.add(deviceListApi(gid));
        dataList.add(meshListApi(gid));
        dataList.add(deviceGroupListApi(gid));
        dataList.add(locationApi(gid));
        dataList.add(deviceRefInfoApi(gid));
        dataList.add(sharedDeviceListApi());
        dataList.add(sharedDeviceGroupListApi());


        // HomeListCallback records mainRequestTime and then has parseHomeResponses build the
        // ThingListDataBean for listener.
        batchInvoke(gid, dataList, new HomeListCallback(this, listener, gid));
    }


    /**
     * 批量获取产品扩展属性、设备扩展属性和设备关系数据。
     *
     * @param gid      home id.
     * @param listener Callback, which returns the aggregated list payload.
     */
    public void requestSecondaryList(long gid, final ResultCallback<ThingSecondaryListDataBean> listener) {
        // These three results are parsed by parseSecondaryResponses into product configs, device
        // properties and the raw relation string. parseHomeResponses needs none of them and sets
        // the relation to an empty string.
        ArrayList<ApiBean> dataList = new ArrayList<>();

        dataList.add(productExtPropApi(gid));
        dataList.add(extPropApi(gid));
        dataList.add(relationListApi(gid));

        batchInvoke(gid, dataList, new SecondaryListCallback(this, listener, gid));
    }


    /**
     * 批量获取分组内设备及相关扩展信息。
     *
     * <p>这里包含设备列表、ref-info 和排序信息。</p>
     *
     * @param gid      group id.
     * @param listener Callback, which returns the aggregated list payload.
     */
    public void requestGroupDevices(long gid, final ResultCallback<ThingListDataBean> listener) {
        // The same parser as requestHomeList runs on this smaller batch. Without the location API
        // the home bean stays a freshly constructed HomeResponseBean, so whether the rule-device
        // follow-up runs depends on that default's getRole(). ListCallback leaves both timing
        // fields untouched.
        ArrayList<ApiBean> dataList = new ArrayList<>();
        dataList.add(deviceListApi(gid));
        dataList.add(deviceRefInfoApi(gid));
        dataList.add(sortListApi(String.valueOf(gid)));
        batchInvoke(gid, dataList, new ListCallback(this, listener, gid));
    }

    public void requestRelationList(long gid, final ResultCallback<ThingRelationListDataBean> listener) {
        // Only the sort and relation results are fetched. RelationCallback writes
        // secondaryRequestTime, and parseRelationResponses delivers the results, reporting success
        // even if an entry fails to parse.
        ArrayList<ApiBean> dataList = new ArrayList<>();

        dataList.add(sortListApi(gid + ""));
        dataList.add(relationListApi(gid));

        batchInvoke(gid, dataList, new RelationCallback(this, listener, gid));
    }

    /**
     * Fetches the local device list for the specified home.
     *
     * @param groupId  home id.
     * @param callback Callback, which returns the local device list.
     */
    public void requestLocalDeviceList(long groupId, final ResultCallback<ThingLocalDeviceListDataBean> callback) {
        // The home id goes in the body as homeId with groupType "homeGroup" instead of gid. The
        // response is parsed straight into ThingLocalDeviceListDataBean before LocalDeviceCallback
        // reshapes it.
        ThingApiParams roomApi = ApiParamsFactory.createApiParams(API_APP_SMART_LOCAL_DEVICE_LIST, "1.1", true);
        roomApi.putPostData("homeId", groupId);
        roomApi.putPostData("groupType", "homeGroup");
        asyncRequest(roomApi, ThingLocalDeviceListDataBean.class, new LocalDeviceCallback(this, callback));
    }

    public HomeDeviceBusiness() {
        super(null);
    }

    public HomeDeviceBusiness(Handler handler) {
        super(handler);
    }

    /**
     * These static bridges let the callback classes run the instance parsers on the
     * HomeDeviceBusiness that sent the batch; each one forwards to the matching parse method.
     */
    public static void dispatchHomeResponses(HomeDeviceBusiness owner,
                                             long homeId, ArrayList<ApiResponeBean> responses,
                                             ResultCallback<ThingListDataBean> callback) {
        owner.parseHomeResponses(homeId, responses, callback);
    }

    public static void dispatchSecondaryResponses(HomeDeviceBusiness owner,
                                                  long homeId, ArrayList<ApiResponeBean> responses,
                                                  ResultCallback<ThingSecondaryListDataBean> callback) {
        owner.parseSecondaryResponses(homeId, responses, callback);
    }

    public static void dispatchRelationResponses(HomeDeviceBusiness business,
                                                 long gid,
                                                 ArrayList<ApiResponeBean> bean,
                                                 ResultCallback<ThingRelationListDataBean> callback) {
        business.parseRelationResponses(gid, bean, callback);
    }
    // region ApiParam

    //获取家庭下所有设备
    public final ApiBean deviceListApi(long gid) {
        // The factories in this region only build descriptors and send nothing; batchInvoke posts
        // them together. Most put gid in the body and mark the call as needing a session.
        ApiParams api = new ApiParams(API_MY_GROUP_DEVICE_LIST, "2.2");
        api.putPostData("gid", gid);
        api.setSessionRequire(true);
        return new ApiBean(api);
    }



    //mesh list 列表
    public final ApiBean meshListApi(long gid) {
        // parseHomeResponses reads this result as a MeshListResponseBean and splits it into four
        // lists.
        ApiParams api = new ApiParams(API_MY_GROUP_MESH_LIST, "3.1");
        api.putPostData("gid", gid);
        api.setSessionRequire(true);
        return new ApiBean(api);
    }

    //分组 list
    public final ApiBean deviceGroupListApi(long gid) {
        // On failure the parser keeps an empty group list, and session error codes additionally
        // trigger a login request.
        ApiParams api = new ApiParams(API_MY_GROUP_DEVICE_GROUP_LIST, "4.3");
        api.putPostData("gid", gid);
        api.setSessionRequire(true);
        return new ApiBean(api);
    }



    //分享设备 list
    public final ApiBean sharedDeviceListApi() {
        // Shared devices are requested without any gid, and this builder goes through
        // ApiParamsFactory instead of calling setSessionRequire itself; the shared group list
        // below works the same way.
        ApiParams api = ApiParamsFactory.createApiParams(API_SHARED_DEVICE_LIST, "3.2", true);
        return new ApiBean(api);
    }

    //分享设备分组
    public final ApiBean sharedDeviceGroupListApi() {
        ApiParams api = ApiParamsFactory.createApiParams(API_SHARED_DEVICE_GROUP_LIST, "3.0", true);
        return new ApiBean(api);
    }

    // 关系设备ID
    public final ApiBean relationListApi(long gid) {
        // The parsers keep this result as a raw string instead of parsing it into beans, and
        // substitute an empty string when it is null or empty.
        ApiParams api = new ApiParams(API_MY_GROUP_DEVICE_RELATION_LIST, "3.2");
        api.putPostData("gid", gid);
        api.setSessionRequire(true);
        return new ApiBean(api);
    }

    // 获取分组基础属性
    public ApiBean locationApi(long gid) {
        // This builder sets no session requirement. If this API fails, parseHomeResponses reports
        // onFailure and abandons the whole home result, unlike most other APIs in the batch.
        ApiParams api = new ApiParams(API_LOCATION_GET, "3.4");
        api.putPostData("gid", gid);
        return new ApiBean(api);
    }


    //产品 Ref 信息
    public final ApiBean deviceRefInfoApi(long gid) {
        // Only this API sends the extra zigbeeGroup flag; parseHomeResponses reads the result as
        // ProductBean entries.
        ApiParams api = new ApiParams(API_DEVICE_REF_INFO_LIST, "7.2");
        api.putPostData("gid", gid);
        api.setSessionRequire(true);
        api.putPostData("zigbeeGroup", true);
        return new ApiBean(api);
    }

    //设备扩展属性
    public ApiBean extPropApi(Long gId) {
        // Besides the body field, gid is set on the params via setGid, as in productExtPropApi,
        // batchInvoke and the standard-config calls.
        ApiParams api = new ApiParams(API_DEVICE_EXT_PROP_LIST, "1.2");
        api.putPostData("gid", gId);
        api.setSessionRequire(true);
        api.setGid(gId);
        return new ApiBean(api);
    }

    //设备排序
    public final ApiBean sortListApi(String gid) {
        // The id arrives as a string, so callers convert it first. requestGroupDevices uses
        // String.valueOf and the others use gid + "", which produce the same text.
        ApiParams api = new ApiParams(API_MY_GROUP_DEVICE_SORT_LIST, "2.1");
        api.putPostData("gid", gid);
        api.setSessionRequire(true);
        return new ApiBean(api);
    }

    //产品扩展属性
    public final ApiBean productExtPropApi(long gid) {
        // Each returned ProductRefBean may carry a standard config, which parseSecondaryResponses
        // moves into its own list.
        ApiParams api = new ApiParams(API_PRODUCT_EXT_PROP_LIST, "1.1");
        api.putPostData("gid", gid);
        api.setGid(gid);
        api.setSessionRequire(true);
        return new ApiBean(api);
    }

    //标准配置
    @Deprecated
    public void requestProductStandardConfig(long gid, ResultListener<ArrayList<ProductStandardConfig>> listener) {
        // Sends one request and hands the ProductStandardConfig list from asyncArrayList to
        // listener; the batch parsers are not involved.
        ApiParams api = new ApiParams(API_PRODUCT_STANDARD_CONFIG_LIST, "1.1");
        api.setGid(gid);
        api.putPostData("gid", gid);
        api.setSessionRequire(true);
        asyncArrayList(api, ProductStandardConfig.class, listener);
    }

    public void requestProductPanelInfo(long gid, List<String> pids, ResultListener<ArrayList<ProductPanelInfoBean>> listener) {
        // A null pids is replaced by an empty list so the body always holds a JSON array string:
        // ["a","b"] is sent as that text, and null is sent as [].
        List<String> ids = pids;
        if (pids == null)
            ids = new ArrayList<>();

        ApiParams api = new ApiParams(API_PRODUCT_UI_INFO_BATCH_GET, "1.0");
        api.putPostData("pids", JSON.toJSONString(ids));
        api.putPostData("gid", gid);
        api.setSessionRequire(true);
        asyncArrayList(api, ProductPanelInfoBean.class, listener);
    }

    @Deprecated
    public ApiBean productStandardConfigApi(long gid) {
        ApiParams api = new ApiParams(API_PRODUCT_STANDARD_CONFIG_LIST, "1.1");
        api.setGid(gid);
        api.putPostData("gid", gid);
        api.setSessionRequire(true);
        return new ApiBean(api);
    }

    // 规则设备
    public void requestRuleDevices(long gid, ResultListener<ArrayList<DeviceRespBean>> listener) {
        // The gid goes only through setGid, not into the body. parseHomeResponses calls this when
        // the home role is negative and appends any returned devices.
        ApiParams api = new ApiParams(API_MY_RULE_DEVICE_LIST, "1.0");
        api.setGid(gid);
        api.setSessionRequire(true);
        asyncArrayList(api, DeviceRespBean.class, listener);
    }

    // 设备业务属性
    @Deprecated
    public void requestDeviceBizProps(Long gid, ResultListener<ArrayList<DeviceBizPropBean>> listener) {
        // One request whose session flag comes from ApiParamsFactory; the gid is sent both via
        // setGid and in the body.
        ApiParams api = ApiParamsFactory.createApiParams(API_DEVICE_BIZ_PROP_LIST, "1.0", true);
        api.setGid(gid);
        api.putPostData("gid", gid);
        asyncArrayList(api, DeviceBizPropBean.class, listener);
    }


    //get product ref
    @Deprecated
    public void requestProductRefs(ArrayList<String> productIds, long gid, ResultListener<ArrayList<ProductRefBean>> listener) {
        ApiParams apiRefList = new ApiParams(API_DEVICE_PRODUCT_REF_LIST, "1.0");
        apiRefList.setGid(gid);
        if (productIds == null || productIds.size() > 0) {
            apiRefList.putPostData("productIds", JSON.toJSONString(productIds));

        }
        // gid goes into the body whether or not productIds was added above, and the result arrives
        // as a ProductRefBean list.
        apiRefList.putPostData("gid", gid);
        apiRefList.setSessionRequire(true);
        asyncArrayList(apiRefList, ProductRefBean.class, listener);
    }


    // endregion

    public void batchInvoke(long gid, List<ApiBean> apis, ResultListener<ArrayList<ApiResponeBean>> l) {
        // All descriptors travel in one request under the apis key, and the listener receives the
        // result as a list of ApiResponeBean. The parsers then dispatch on each element's
        // getApi().
        ApiParams api = new ApiParams("thing.m.api.batch.invoke", "1.0");
        api.putPostData("apis", apis);
        if (L.getLogStatus()) {
            L.d("Business", "apiBatch: " + JSON.toJSONString(apis));
        }
        // The gid is sent both in the body and via setGid on the outer batch request, in addition
        // to any gid inside each descriptor.
        api.putPostData("gid", gid);
        api.setGid(gid);
        api.setSessionRequire(true);
        asyncArrayList(api, ApiResponeBean.class, l);
    }


    //server 结果解析
    public final void parseHomeResponses(long gid, ArrayList<ApiResponeBean> apiResponeBeans, ResultCallback<ThingListDataBean> callback) {
        // Every accumulator starts as an empty list or a new bean. An API that is absent from the
        // batch, fails, or throws while parsing therefore contributes an empty list or a default
        // instead of null. The sort list is the exception: it keeps whatever parseArray returns.
        List<DeviceRespBean> deviceListRef = new ArrayList<>();
        List<DeviceRespBean> deviceRespBeanList = new ArrayList<>();
        List<GroupRespBean> groupRespBeen = new ArrayList<>();
        List<BlueMeshBean> blueMeshBeens = new ArrayList<>();
        List<ProductBean> productRefBeens = new ArrayList<>();
        List<SigMeshBean> sigmeshList = new ArrayList<>();
        List<BeaconMeshBean> beacons = new ArrayList<>();
        ArrayList<BleMeshBean> bleMeshBeen = new ArrayList<>();
        List<DeviceSortResponseBean> sort = new ArrayList<>();
        HomeResponseBean homeResponseBean = new HomeResponseBean();
        List<DeviceRespBean> deviceRespShareManageBeenList = new ArrayList<>();
        List<GroupRespBean> groupRespShareList = new ArrayList<>();
        ThingListDataBean listDataBean = new ThingListDataBean();
        for (ApiResponeBean responseBean : apiResponeBeans) {

            // Each response is parsed in its own try, so an exception loses only the rest of that
            // API's work and the loop moves on to the next result.
            try {

                String api = responseBean.getApi();
                switch (api) {
                    case API_LOCATION_GET: {
                        // Success needs both the success flag and an empty error code. Otherwise
                        // the error is forwarded and the method returns at once, so no onSuccess
                        // follows and any results already parsed or still unread are dropped. With
                        // a null callback the caller hears nothing at all.
                        if (responseBean.success && TextUtils.isEmpty(responseBean.getErrorCode())) {
                            homeResponseBean = JSON.parseObject(responseBean.getResult(), HomeResponseBean.class);
                            if (homeResponseBean == null) {
                                homeResponseBean = new HomeResponseBean();
                            } else if(!homeResponseBean.isManagmentStatus() && !responseBean.getResult().contains("managementStatus")) {
                                L.e("Business","managementStatus no val");
                               //接口未返回 managementStatus 时默认为 true
                                homeResponseBean.setManagmentStatus(true);
                            }

                        } else {
                            if (callback != null){
                                callback.onFailure(responseBean.getErrorCode(), responseBean.getErrorMsg());
                            }

                            return;
                        }
                        break;
                    }
                    case API_MY_GROUP_DEVICE_LIST: {
                        // Only this error code aborts the whole parse. Any other failure falls
                        // through to parseArray, and a null result becomes an empty list.
                        if (TextUtils.equals(responseBean.getErrorCode(), "REMOTE_API_RUN_UNKNOW_FAILED")) {
                            if (callback != null){
                                callback.onFailure(responseBean.getErrorCode(), responseBean.getErrorMsg());
                            }

                            return;
                        }
                        deviceRespBeanList = JSON.parseArray(responseBean.getResult(), DeviceRespBean.class);
                        if (deviceRespBeanList == null) {
                            deviceRespBeanList = new ArrayList<>();
                        }
                        break;
                    }
                    case API_MY_GROUP_DEVICE_GROUP_LIST: {
                        if (responseBean.isSuccess()) {
                            groupRespBeen = JSON.parseArray(responseBean.getResult(), GroupRespBean.class);
                            if (groupRespBeen == null) {
                                groupRespBeen = new ArrayList<>();
                            }
                            for (GroupRespBean groupRespBean : groupRespBeen) {
                                // Each group is stamped with the response's t value, as are the
                                // products, the blue, sig and BLE meshes, and the shared groups
                                // below.
                                groupRespBean.setResptime(responseBean.getT());
                            }
                        } else if (TextUtils.equals(responseBean.getErrorCode(), "USER_SESSION_INVALID") || TextUtils.equals(responseBean.getErrorCode(), "USER_SESSION_LOSS")) {
                            // Session errors ask for a login with this tag but do not abort the
                            // parse; the group list stays empty.
                            ThingSmartNetWork.needLogin("request_failure_1");
                        }
                        break;
                    }
                    case API_DEVICE_REF_INFO_LIST: {
                        if (TextUtils.equals(responseBean.getErrorCode(), "REMOTE_API_RUN_UNKNOW_FAILED")) {
                            if (callback != null){
                                callback.onFailure(responseBean.getErrorCode(), responseBean.getErrorMsg());
                            }

                            return;
                        }
                        productRefBeens = JSON.parseArray(responseBean.getResult(), ProductBean.class);
                        if (productRefBeens == null) {
                            productRefBeens = new ArrayList<>();
                        }
                        for (ProductBean productRefBean : productRefBeens) {
                            productRefBean.setResptime(responseBean.getT());
                            ShortCutBean shortcut = productRefBean.getShortcut();
                            // With exactly one entry in switchDps, that entry becomes switchDp:
                            // [3] gives 3, while [1,2] or an empty list leaves switchDp unchanged.
                            // A non-Integer entry throws ClassCastException, which the catch below
                            // absorbs; the remaining products are then not stamped, though the
                            // list itself is kept.
                            if (shortcut != null && shortcut.getSwitchDps() != null && shortcut.getSwitchDps().size() == 1) {
                                shortcut.setSwitchDp((Integer) shortcut.getSwitchDps().get(0));
                            }
                        }

                        L.d("Business", "product list: " + productRefBeens.size());
                        break;
                    }
                    case API_MY_GROUP_MESH_LIST:

                        // All four sub-lists are null-checked separately. Beacons are copied
                        // without a response time, unlike the other three.
                        MeshListResponseBean mesh = JSON.parseObject(responseBean.getResult(), MeshListResponseBean.class);
                        if (mesh != null && mesh.getMesh() != null) {
                            for (BlueMeshBean bean : mesh.getMesh()) {
                                bean.setResptime(responseBean.getT());
                                blueMeshBeens.add(bean);
                            }

                        }
                        if (mesh != null && mesh.getSigmesh() != null) {
                            for (SigMeshBean bean : mesh.getSigmesh()) {
                                bean.setResptime(responseBean.getT());
                                sigmeshList.add(bean);
                            }

                        }
                        if (mesh != null && mesh.getBeacon() != null) {
                            beacons.addAll(mesh.getBeacon());
                        }

                        if (mesh != null && mesh.getBleMesh() != null) {
                            for (BleMeshBean bean : mesh.getBleMesh()) {
                                bean.setRespTime(responseBean.getT());
                                bleMeshBeen.add(bean);
                            }
                        }
                        break;
                    case API_SHARED_DEVICE_LIST: {
                        // No success or error check is made for shared devices or shared groups; a
                        // null parse simply becomes an empty list.
                        deviceRespShareManageBeenList = JSON.parseArray(responseBean.getResult(), DeviceRespBean.class);
                        if (deviceRespShareManageBeenList == null) {
                            deviceRespShareManageBeenList = new ArrayList<>();
                        }
                        break;
                    }
                    case API_SHARED_DEVICE_GROUP_LIST: {
                        groupRespShareList = JSON.parseArray(responseBean.getResult(), GroupRespBean.class);
                        if (groupRespShareList == null) {
                            groupRespShareList = new ArrayList<>();
                        }
                        for (GroupRespBean groupRespBean : groupRespShareList) {
                            groupRespBean.setResptime(responseBean.getT());
                        }
                        break;
                    }
                    case API_MY_GROUP_DEVICE_SORT_LIST:
                        // The parsed list is stored as returned, with no empty-list substitute.
                        sort = JSON.parseArray(responseBean.getResult(), DeviceSortResponseBean.class);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!deviceRespBeanList.isEmpty()) {
            // deviceListRef is the list passed to setDeviceRespBeen, and it is also the list the
            // rule-device listener below appends to after that call.
            deviceListRef.addAll(deviceRespBeanList);
        }


        listDataBean.setDeviceRespBeen(deviceListRef);
        listDataBean.setGroupBeen(groupRespBeen);
        listDataBean.setMeshBeen(blueMeshBeens);
        listDataBean.setSigMeshBeen(sigmeshList);
        listDataBean.setBeacons(beacons);
        listDataBean.setBleMeshBeen(bleMeshBeen);
        listDataBean.setProductBeen(productRefBeens);
        listDataBean.setDeviceRespShareList(deviceRespShareManageBeenList);
        listDataBean.setGroupRespShareList(groupRespShareList);
        listDataBean.setHomeResponseBean(homeResponseBean);
        // The relation string is left empty here; only the secondary and relation batches fill it.
        listDataBean.setRelation("");
        listDataBean.setDeviceSortResponseBeans(sort);

        // A negative role triggers one more request for rule devices, and onSuccess waits for it.
        // On success the returned devices are added; on failure the result goes out without them.
        // Role -1 takes this path, while role 0 or higher delivers at once.
        if (homeResponseBean != null && homeResponseBean.getRole() < 0) {
            requestRuleDevices(gid, new ResultListener<ArrayList<DeviceRespBean>>() {
                @Override
                public void onFailure(BusinessResponse bizResponse, ArrayList<DeviceRespBean> deviceRespBeans, String errorMessage) {
                    callback.onSuccess(listDataBean);
                }

                @Override
                public void onSuccess(BusinessResponse bizResponse, ArrayList<DeviceRespBean> deviceRespBeans, String errorMessage) {
                    if (deviceRespBeans != null && !deviceRespBeans.isEmpty()) {
                        deviceListRef.addAll(deviceRespBeans);
                    }
                    callback.onSuccess(listDataBean);
                }
            });
        }else {
            callback.onSuccess(listDataBean);
        }

    }

    public final void parseSecondaryResponses(long gid, ArrayList<ApiResponeBean> apiResponeBeans,
                                              ResultCallback<ThingSecondaryListDataBean> callback) {

        // These lists start empty and relation starts as an empty string, so any API that is
        // absent or fails leaves its default. There is no failure path: onSuccess runs once the
        // loop ends, provided callback is non-null.
        List<ProductRefBean> productRefBeen = new ArrayList<>();
        List<DeviceBizPropBean> deviceBizPropBeens = new ArrayList<>();
        List<ProductStandardConfig> productStandardConfigs = new ArrayList<>();
        ThingSecondaryListDataBean listDataBean = new ThingSecondaryListDataBean();
        String relation = "";

        for (ApiResponeBean responseBean : apiResponeBeans) {
            try {
                String api = responseBean.getApi();

                // Names without a case here, including every home-list API, are skipped.
                switch (api) {
                    case API_DEVICE_EXT_PROP_LIST:
                        // The device extension property result is read as DeviceBizPropBean
                        // entries.
                        deviceBizPropBeens = JSON.parseArray(responseBean.getResult(), DeviceBizPropBean.class);
                        if (deviceBizPropBeens == null) {
                            deviceBizPropBeens = new ArrayList<>();
                        }
                        L.d("Business", "device biz prop list: " + deviceBizPropBeens.size());
                        break;

                    case API_PRODUCT_EXT_PROP_LIST:
                        productRefBeen = JSON.parseArray(responseBean.getResult(), ProductRefBean.class);
                        if (productRefBeen == null) {
                            productRefBeen = new ArrayList<>();
                        }

                        // Each product's standard config is pulled out, tagged with its product
                        // id, collected in productStandardConfigs and then cleared on the ref. For
                        // example, product P1 with config C ends with C.productId = P1 in the
                        // config list and a null config on P1.
                        for (ProductRefBean productRefBean : productRefBeen) {
                            productRefBean.setResptime(responseBean.getT());
                            if (productRefBean.getStandardConfig() != null) {
                                ProductStandardConfig productStandardConfig = productRefBean.getStandardConfig();
                                productStandardConfig.productId = productRefBean.getProductId();
                                productStandardConfigs.add(productStandardConfig);
                            }
                            productRefBean.setStandardConfig(null);
                        }
                        L.d("Business", "product ref list: " + productRefBeen.size());
                        break;


                    case API_MY_GROUP_DEVICE_RELATION_LIST:
                        // The result is kept as raw text; a null or empty result becomes an empty
                        // string.
                        relation = responseBean.getResult();
                        if (TextUtils.isEmpty(relation)) {
                            relation = "";
                        }
                        break;
                }
            } catch (Exception e) {
                L.e("Business", e.getMessage(), e);
            }
        }
        listDataBean.setProductStandardConfigs(productStandardConfigs);
        listDataBean.setDeviceBizPropBeans(deviceBizPropBeens);
        listDataBean.setProductRefBeans(productRefBeen);
        listDataBean.setRelation(relation);
        if (callback != null)
        callback.onSuccess(listDataBean);
    }

    public final void parseRelationResponses(long gid, ArrayList<ApiResponeBean> apiResponeBeans,
                                             ResultCallback<ThingRelationListDataBean> callback) {

        String relation = "";
        ThingRelationListDataBean listDataBean = new ThingRelationListDataBean();
        List<DeviceSortResponseBean> sort = new ArrayList<>();

        // The relation and sort handling matches the other parsers. No failure is ever reported:
        // an entry that fails to parse leaves its default, and success is still delivered.
        for (ApiResponeBean responseBean : apiResponeBeans) {
            try {
                String api = responseBean.getApi();

                switch (api) {

                    case API_MY_GROUP_DEVICE_RELATION_LIST:
                        relation = responseBean.getResult();
                        if (TextUtils.isEmpty(relation)) {
                            relation = "";
                        }
                        break;
                    case API_MY_GROUP_DEVICE_SORT_LIST:
                        sort = JSON.parseArray(responseBean.getResult(), DeviceSortResponseBean.class);
                        break;
                }
            } catch (Exception e) {
                L.e("Business", e.getMessage(), e);
            }
        }

        listDataBean.setRelation(relation);
        listDataBean.setDeviceSortResponseBeanList(sort);
        callback.onSuccess(listDataBean);

    }

}
