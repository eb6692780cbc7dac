/*
 * Caches a home's detail. It fetches the detail from the network through composed requests run on
 * ThingExecutor, then spreads the parsed result into the device, group, mesh and beacon plugin
 * caches and the relation cache. It also keeps JSON copies in PreferencesUtil for offline reads.
 * Network data enters through parseHomeDataCompat, parseHomeDataAsync or parseSecondaryResult;
 * parseHomeDataCompat rebuilds relations with saveRelations, parseRelation and applySortOrder, in
 * that order. Results go out through dispatchCallback, which passes a secondary-data flag only to
 * ResultCallback2 callers, and most parse and cache paths post that call to mainHandler. cacheLock
 * serialises the read-modify-write of the per-home device and product lists kept in preferences.
 */
package com.calverex.sdk.home;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.renlaro.android.hholove.impl.P2PLogMapper;
import com.calverex.sdk.ble.core.blemesh.BleMeshLogger;
import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.home.bean.DeviceSortResponseBean;
import com.calverex.sdk.home.bean.HomeResponseBean;
import com.calverex.sdk.home.bean.ThingListDataBean;
import com.calverex.sdk.home.bean.ThingRelationListDataBean;
import com.calverex.sdk.home.bean.ThingSecondaryListDataBean;
import com.calverex.sdk.home.cache.ThingHomeRelationCacheManager;
import com.calverex.smart.android.base.utils.PreferencesUtil;
import com.calverex.smart.android.common.task.ThingExecutor;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.mvp.model.BaseModel;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.home.sdk.api.IThingHomeRelationUpdateListener;
import com.calverex.smart.home.sdk.bean.DeviceBizPropBean;
import com.calverex.smart.home.sdk.bean.HomeBean;
import com.calverex.smart.home.sdk.bean.ProductRefBean;
import com.calverex.smart.home.sdk.bean.RoomBean;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.smart.interior.api.IThingBlePlugin;
import com.calverex.smart.interior.api.IThingBlueMeshPlugin;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.api.IThingGroupPlugin;
import com.calverex.smart.interior.api.IThingHomePlugin;
import com.calverex.smart.interior.api.IThingMqttPlugin;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.interior.device.bean.GroupRespBean;
import com.calverex.smart.interior.enums.BizParentTypeEnum;
import com.calverex.smart.interior.log.IThingLogPlugin;
import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.sdk.bean.BlueMeshBean;
import com.calverex.smart.sdk.bean.ProductBean;
import com.calverex.smart.sdk.bean.ProductStandardConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class HomeCacheModel extends BaseModel {
    public static final String LOG_TAG = "HomeCacheModel";
    /**
     * Legacy per-home key, e.g. "s_home_data42" for home 42. readHomeDataV1 deletes it when no v1
     * entry exists, and nothing in this class writes it.
     */
    public static final String HOME_DATA_PREFIX = "s_home_data";
    /**
     * Holds a JSON array of HomeResponseBean. saveLocalCache replaces the entry whose gid matches
     * the saved home.
     */
    public static final String HOME_LIST_KEY = "s_home_list";
    /**
     * Current per-home key for the whole serialized ThingListDataBean. The id is appended
     * directly, so home 42 uses "s_home_data_v142".
     */
    public static final String HOME_DATA_V1_PREFIX = "s_home_data_v1";
    /**
     * Topic prefix for per-home MQTT messages. getHomeDetail subscribes to the prefix plus the
     * home id, e.g. "m/ug/42".
     */
    public static final String MQTT_UG_TOPIC_PREFIX = "m/ug/";

    /**
     * Guards the read-modify-write of the "s_home_data_devlist" and "s_home_data_product_list"
     * entries, so two queued edits of the same list cannot interleave and lose one update.
     * parseHomeDataAsync also holds it while starting a parse task.
     */
    public Object cacheLock = new Object();
    // Notifies a relation update listener passed as the message object
    public final Handler mainHandler = new Handler(Looper.getMainLooper(), msg -> {
        Object obj = msg.obj;
        // Messages carrying any other object, or none, are consumed without effect.
        if (obj instanceof IThingHomeRelationUpdateListener) {
            ((IThingHomeRelationUpdateListener) obj).onRelationUpdate();
        }
        // Returning true marks the message handled, so the Handler does not pass it on to its own
        // handleMessage.
        return true;
    });
    /**
     * Shared by every request built in this class and by the deprecated fetch methods. It records
     * the main and secondary request times that reportApiTime sends, and onDestroy shuts it down.
     */
    public final HomeDeviceBusiness business = new HomeDeviceBusiness(BusinessContext.getInstance());

    public HomeCacheModel(Context context) {
        super(context);
    }

    /**
     * Returns the v1 blob, or null when the entry is missing or empty. On such a miss it also
     * removes any legacy "s_home_data" entry for the same home, so no legacy copy is left behind.
     */
    public final String readHomeDataV1(long homeId) {
        String result;
        String key = HOME_DATA_V1_PREFIX + homeId;
        result = PreferencesUtil.getString(key);
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        String oldKey = HOME_DATA_PREFIX + homeId;
        if (!TextUtils.isEmpty(PreferencesUtil.getString(oldKey))) {
            PreferencesUtil.remove(oldKey);
        }
        return null;
    }

    /**
     * Overwrites the whole entry without merging, so callers must pass the complete serialized
     * home.
     */
    public final void saveHomeDataV1(long homeId, String data) {
        PreferencesUtil.set(HOME_DATA_V1_PREFIX + homeId, data);
    }

    /**
     * Returns at once. The read and parse run on ThingExecutor's single-thread path, and the
     * callback fires later from loadHomeDataFromLocal.
     */
    public synchronized void getHomeDataFromLocal(final long homeId, ResultCallback<HomeBean> callback) {
        L.d(LOG_TAG, "getHomeDataFromLocal ");
        ThingExecutor.getInstance().executeSingleThread(() -> loadHomeDataFromLocal(homeId, callback));
    }

    /**
     * Picks the source: the "s_home_detail" entry when present, read by LocalHomeLoader, otherwise
     * the v1 blob, parsed by HomeDataParseTask. With neither source, the caller still gets a
     * success carrying an empty HomeBean, not a failure.
     */
    private void loadHomeDataFromLocal(long homeId, ResultCallback<HomeBean> callback) {
        String cacheData = "";
        if (TextUtils.isEmpty(PreferencesUtil.getString("s_home_detail" + homeId, ""))) {
            L.i(LOG_TAG, "getHomeDataFromLocal not local home");
            cacheData = readHomeDataV1(homeId);
            if (TextUtils.isEmpty(cacheData)) {
                // Posted so the callback runs on the main thread, although this method itself runs
                // on the executor.
                mainHandler.post(() -> notifyNullHome(callback));
                return;
            }
            // fastjson maps the blob back to the same bean type that saveLocalCache serialized.
            ThingListDataBean thingListDataBean = JSON.parseObject(cacheData, ThingListDataBean.class);
            // The false flag parses without secondary data, and HomeDetailParseCallback reports
            // isSecondarySuccess as false in every case.
            new HomeDataParseTask(thingListDataBean, false, new HomeDetailParseCallback(this, callback)).start();
            return;
        }
        LocalHomeLoader homeDetailLoader = new LocalHomeLoader(homeId, new LocalHomeCallback(this, callback));
        homeDetailLoader.start();
    }

    /**
     * Reads on the calling thread and returns the home directly. It returns null when no
     * "s_home_detail" entry exists, even if a v1 blob is cached, so it does not fall back the way
     * getHomeDataFromLocal does.
     */
    public synchronized HomeBean getLocalHomeBean(long homeId) {
        if (TextUtils.isEmpty(PreferencesUtil.getString("s_home_detail" + homeId, ""))) {
            return null;
        }

        LocalHomeReader localHomeReader = new LocalHomeReader(homeId);
        return localHomeReader.read();
    }

    /**
     * Subscribes to the home's MQTT topic before fetching, e.g. "m/ug/42" for home 42. Without an
     * MQTT plugin the subscription is skipped and only the fetch runs.
     */
    public void getHomeDetail(final long homeId, ResultCallback<HomeBean> callback) {
        IThingMqttPlugin mqttPlugin = PluginManager.service(IThingMqttPlugin.class);
        if (mqttPlugin != null) {
            mqttPlugin.getMqttServerInstance().subscribe("m/ug/" + homeId, null);
        }

        ResultCallback result = new ResultCallbackAdapter(callback);
        composeHomeDetail(homeId, result);
    }


    /**
     * Builds three requests on the shared business object, groups them into one compose request
     * and submits it. The result arrives through ResultCallback2 with a flag saying whether the
     * secondary request succeeded.
     */
    public final void composeHomeDetail(final long homeId, ResultCallback<HomeBean> callback) {
        HomeDetailInfoRequest detailRequest = new HomeDetailInfoRequest(business, homeId);
        SecondaryHomeDetailRequest secondaryRequest = new SecondaryHomeDetailRequest(business, homeId);
        LocalDeviceListRequest localDeviceListRequest = new LocalDeviceListRequest(business, homeId);
        // The count equals the number of requests added below, three here.
        CountDownLatch latch = new CountDownLatch(3);
        HomeDetailInfoComposeRequest composeRequest = new HomeDetailInfoComposeRequest.HomeDetailRequestBuilder(latch)
                .addRequest(detailRequest)
                .addRequest(secondaryRequest)
                .addRequest(localDeviceListRequest)
                .build(homeId);
        composeRequest.setComposer(this);

        // Start time for the total duration. E.g. submitting at 1000 ms and succeeding at 1450 ms
        // reports allTime 450.
        long start = System.currentTimeMillis();
        composeRequest.setResultCallback(new ResultCallback2<HomeBean>() {
            @Override
            public void onSuccess(HomeBean homeBean, boolean isSecondarySuccess) {
                BleMeshLogger.logInfo("getHomeDetailInfoCompose#onSuccess, isSecondarySuccess: ", LOG_TAG, isSecondarySuccess);
                if (callback != null) {
                    // Timing is reported only on success with a callback present, after the
                    // callback has run.
                    dispatchCallback(callback, homeBean, isSecondarySuccess);
                    long end = System.currentTimeMillis();
                    reportApiTime(homeId, business.getMainRequestTime(), business.getSecondaryRequestTime(), end - start);
                }
            }

            @Override
            public void onFailure(String errCode, String errMsg) {
                BleMeshLogger.logError("getHomeDetailInfoCompose#onFailure, errCode: ", errCode, ", errMsg: ", errMsg, LOG_TAG);
                if (callback != null) {
                    callback.onFailure(errCode, errMsg);
                }
            }
        });

        // Handed to ThingExecutor, so this method returns without waiting for the requests.
        ThingExecutor.getInstance().excutorDiscardOldestPolicy(composeRequest);
    }

    /**
     * Same compose pattern as composeHomeDetail, but with a device-list request plus the secondary
     * request and a Boolean result. No timing is reported here.
     */
    public void refreshHomeDeviceList(long homeId, ResultCallback<Boolean> callback) {
        // init requests
        HomeDeviceListRequest deviceListRequest = new HomeDeviceListRequest(business, homeId);
        SecondaryHomeDetailRequest secondaryRequest = new SecondaryHomeDetailRequest(business, homeId);

        // init compose request
        CountDownLatch latch = new CountDownLatch(2);
        // The builder gets a latch of two, one per request added.
        HomeDeviceListComposeRequest composeRequest = new HomeDeviceListComposeRequest.DeviceListRequestBuilder(latch)
                .addRequest(deviceListRequest)
                .addRequest(secondaryRequest)
                .build(homeId);
        composeRequest.setComposer(this);

        composeRequest.setResultCallback(new ResultCallback2<Boolean>() {
            @Override
            public void onSuccess(Boolean result, boolean isSecondarySuccess) {
                BleMeshLogger.logInfo("reFreshHomeDeviceListCompose#onSuccess, isSecondarySuccess: ", LOG_TAG, isSecondarySuccess);
                // Unlike composeHomeDetail, the null check is left to dispatchCallback, which
                // ignores a null callback.
                dispatchCallback(callback, result, isSecondarySuccess);
            }

            @Override
            public void onFailure(String errCode, String errMsg) {
                BleMeshLogger.logError("reFreshHomeDeviceListCompose#onFailure, errCode: ", errCode, ", errMsg: ", errMsg, LOG_TAG);
                if (callback != null) {
                    callback.onFailure(errCode, errMsg);
                }
            }
        });

        ThingExecutor.getInstance().excutorDiscardOldestPolicy(composeRequest);
    }

    /**
     * Removes queued messages with what 0, which include the delayed listener notices from
     * refreshHomeRelation, then shuts down the business object.
     */
    @Override
    public void onDestroy() {
        mainHandler.removeMessages(0);
        business.onDestroy();
    }

    /**
     * Falls back to a new empty list when no device plugin is registered, so callers get a list
     * either way.
     */
    public final List<ProductRefBean> getAllProductRefs() {
        IThingDevicePlugin devicePlugin = PluginManager.service(IThingDevicePlugin.class);
        if (devicePlugin != null) {
            return devicePlugin.getThingSmartDeviceInstance().getAllProductRefListFromLocal();
        }
        return new ArrayList<>();
    }


    /**
     * Reads, from HomePatchCacheManager, the biz props stored by saveSecondaryDataCompat or
     * fetchDeviceBizProps.
     */
    public final List<DeviceBizPropBean> getDeviceBizPropsLocal(Long homeId) {
        return HomePatchCacheManager.getInstance().getDeviceBizPropBeanListFromLocal(homeId);
    }

    /**
     * Same fallback as getAllProductRefs: an empty list when the device plugin is missing.
     */
    public final List<ProductStandardConfig> getStandardProductConfigs() {
        IThingDevicePlugin devicePlugin = PluginManager.service(IThingDevicePlugin.class);
        if (devicePlugin != null) {
            return devicePlugin.getThingSmartDeviceInstance().getAllStandardProductConfigsFromLocal();
        }
        return new ArrayList<>();
    }


    /**
     * Fetches product refs for the given ids. On success it calls back first and then stores the
     * list in the device plugin cache. On failure it only logs and reports the error, leaving the
     * cache untouched.
     */
    @Deprecated
    public void fetchProductRefs(ArrayList<String> productIds, long homeId, IThingDataCallback<ArrayList<ProductRefBean>> callback) {
        business.requestProductRefs(productIds, homeId, new Business.ResultListener<ArrayList<ProductRefBean>>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, ArrayList<ProductRefBean> productRefBeans, String s) {
                L.e(LOG_TAG, "getProductRefList onFailure: " + businessResponse.getErrorMsg());
                if (callback != null) {
                    callback.onError(businessResponse.getErrorCode(), businessResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, ArrayList<ProductRefBean> productRefBeans, String s) {
                L.d(LOG_TAG, "getProductRefList onSuccess: " + productRefBeans.size());
                if (callback != null) {
                    callback.onSuccess(productRefBeans);
                }
                IThingDevicePlugin devicePlugin = PluginManager.service(IThingDevicePlugin.class);
                if (devicePlugin != null) {
                    devicePlugin.getThingSmartDeviceInstance().putProductRefList(productRefBeans);
                }
            }
        });


    }

    /**
     * Caches the props under homeId before calling back, so a reader of HomePatchCacheManager
     * already sees them when the callback runs. The callback is used without a null check, and an
     * exception thrown from its onSuccess is logged, not rethrown.
     */
    @Deprecated
    public void fetchDeviceBizProps(Long homeId, IThingResultCallback<List<DeviceBizPropBean>> callback) {
        business.requestDeviceBizProps(homeId, new Business.ResultListener<ArrayList<DeviceBizPropBean>>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, ArrayList<DeviceBizPropBean> deviceBizPropBeans, String s) {
                L.e(LOG_TAG, "getDeviceBizPropList onFailure: " + businessResponse.getErrorMsg());
                callback.onError(businessResponse.getErrorCode(), businessResponse.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, ArrayList<DeviceBizPropBean> deviceBizPropBeans, String s) {
                L.d(LOG_TAG, "getDeviceBizPropList onSuccess: " + deviceBizPropBeans.size());
                HomePatchCacheManager.getInstance().putDeviceBizPropList(homeId, deviceBizPropBeans);
                try {
                    callback.onSuccess(deviceBizPropBeans);
                } catch (Exception e) {
                    L.e(LOG_TAG, e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Fills a device's three extras from local caches: the biz prop by device id, and the product
     * ref and standard config by product id. Whatever each lookup returns is set, so a null result
     * replaces an earlier value. Without a device plugin the bean is left unchanged.
     */
    public static void attachDeviceExtras(DeviceRespBean deviceRespBean) {
        IThingDevicePlugin devicePlugin = PluginManager.service(IThingDevicePlugin.class);

        if (devicePlugin != null) {
            DeviceBizPropBean deviceBizPropBean = HomePatchCacheManager.getInstance().getDeviceBizPropBean(deviceRespBean.getDevId());
            deviceRespBean.setDeviceBizPropBean(deviceBizPropBean);
            ProductRefBean productRefBean = devicePlugin.getThingSmartDeviceInstance().getProductRefBean(deviceRespBean.getProductId());
            deviceRespBean.setProductRefBean(productRefBean);
            ProductStandardConfig config = devicePlugin.getThingSmartDeviceInstance().getStandardProductConfig(deviceRespBean.getProductId());
            deviceRespBean.setProductStandardConfig(config);
        }


    }

    /**
     * Runs on the calling thread and fills the caches in a fixed order: products, shared devices,
     * shared groups, own devices, groups, Bluetooth mesh, Sig mesh and beacons, then the HomeBean,
     * rooms and relations. Any exception stops the remaining steps and leaves the result null,
     * which the posted callback turns into failure "1203430".
     */
    public void parseHomeDataCompat(ThingListDataBean dataBean, @Nullable ThingSecondaryListDataBean secondaryBean, ResultCallback<HomeBean> callback) {
        // Only the presence of secondaryBean is used here; storing its contents is left to
        // saveSecondaryDataCompat.
        final boolean isSecondaryRequestSuccess = secondaryBean != null;
        L.i(LOG_TAG, "isSecondaryRequestSuccess: " + isSecondaryRequestSuccess);
        final long start = System.currentTimeMillis();
        HomeBean finalHomeBean = null;
        try {
            IThingDevicePlugin devicePlugin = PluginManager.service(IThingDevicePlugin.class);
            IThingGroupPlugin groupPlugin = PluginManager.service(IThingGroupPlugin.class);
            IThingBlueMeshPlugin bluemeshPlugin = PluginManager.service(IThingBlueMeshPlugin.class);
            IThingBlePlugin blePlugin = PluginManager.service(IThingBlePlugin.class);
            if (dataBean.getProductBeen() != null) {
                if (devicePlugin != null) {
                    devicePlugin.getThingSmartDeviceInstance().addProductList(dataBean.getProductBeen());
                }
            }

            L.i(LOG_TAG, "parseHomeDataCompat 1: " + (System.currentTimeMillis() - start));

            // An empty or missing list, or a missing device plugin, skips this step.
            if (dataBean.getDeviceRespShareList() != null && dataBean.getDeviceRespShareList().size() > 0 && devicePlugin != null) {
                for (DeviceRespBean deviceRespBean : dataBean.getDeviceRespShareList()) {
                    // The share flag is set before addDevList so the cached copies carry it.
                    deviceRespBean.setIsShare(true);
                    // Extras are attached only when the secondary request succeeded, because they
                    // come from the caches that secondary data fills.
                    if (isSecondaryRequestSuccess) {
                        L.i(LOG_TAG, "parseHomeDataCompat 2: " + (System.currentTimeMillis() - start));
                        // 解析附属值
                        HomeCacheModel.attachDeviceExtras(deviceRespBean);
                        L.i(LOG_TAG, "parseHomeDataCompat 3: " + (System.currentTimeMillis() - start));
                    }
                }
                devicePlugin.getThingSmartDeviceInstance().addDevList(dataBean.getDeviceRespShareList());
            }

            L.i(LOG_TAG, "parseHomeDataCompat 4: " + (System.currentTimeMillis() - start));

            if (dataBean.getGroupRespShareList() != null && dataBean.getGroupRespShareList().size() > 0 && groupPlugin != null) {
                for (GroupRespBean groupRespBean : dataBean.getGroupRespShareList()) {
                    groupRespBean.setShare(true);
                }
                // Shared groups are flagged the same way before being cached.
                groupPlugin.getGroupCacheInstance().addGroupList(dataBean.getGroupRespShareList());
            }

            L.i(LOG_TAG, "parseHomeDataCompat 5: " + (System.currentTimeMillis() - start));


            if (dataBean.getDeviceRespBeen() != null && devicePlugin != null) {
                // Same rule as for shared devices: extras are attached only with secondary data.
                if (isSecondaryRequestSuccess) {
                    for (DeviceRespBean deviceRespBean : dataBean.getDeviceRespBeen()) {
                        // 解析附属值
                        HomeCacheModel.attachDeviceExtras(deviceRespBean);
                    }
                }
                L.i(LOG_TAG, "parseHomeDataCompat 5-6 1: " + (System.currentTimeMillis() - start));
                devicePlugin.getThingSmartDeviceInstance().addDevList(dataBean.getDeviceRespBeen());
                L.i(LOG_TAG, "parseHomeDataCompat 5-6 2: " + (System.currentTimeMillis() - start));
            }
            L.i(LOG_TAG, "parseHomeDataCompat 6: " + (System.currentTimeMillis() - start));


            if (dataBean.getGroupBeen() != null) {
                if (groupPlugin != null) {
                    L.i(LOG_TAG, "parseHomeDataCompat 6-7 2: " + (System.currentTimeMillis() - start));
                    groupPlugin.getGroupCacheInstance().addGroupList(dataBean.getGroupBeen());
                    L.i(LOG_TAG, "parseHomeDataCompat 6-7 3: " + (System.currentTimeMillis() - start));
                }
            }

            L.i(LOG_TAG, "parseHomeDataCompat 7: " + (System.currentTimeMillis() - start));


            if (dataBean.getMeshBeen() != null) {
                if (bluemeshPlugin != null) {
                    bluemeshPlugin.getMeshInstance().updateBuleMesh(dataBean.getMeshBeen());
                }
            }
            L.i(LOG_TAG, "parseHomeDataCompat 8: " + (System.currentTimeMillis() - start));
            if (dataBean.getSigMeshBeen() != null) {
                if (bluemeshPlugin != null) {
                    bluemeshPlugin.getSigMeshInstance().updateSigMesh(dataBean.getSigMeshBeen());
                }
            }
            L.i(LOG_TAG, "parseHomeDataCompat 9: " + (System.currentTimeMillis() - start));


            if (dataBean.getBeacons() != null) {
                if (blePlugin != null) {
                    blePlugin.getThingBeaconManager().updateBeaconMesh(dataBean.getBeacons());
                }
            }

            L.i(LOG_TAG, "parseHomeDataCompat 10: " + (System.currentTimeMillis() - start));


            // Converts the server home into a HomeBean. Its rooms go to RoomCacheManager and the
            // bean to the relation cache before any relation is linked to this home id.
            HomeBean homeBean = HomeBeanMapper.convert(dataBean.getHomeResponseBean());
            L.i(LOG_TAG, "parseHomeDataCompat 11: " + (System.currentTimeMillis() - start));
            RoomCacheManager.getInstance().putRooms(homeBean.getRooms());
            L.i(LOG_TAG, "parseHomeDataCompat 11-2: " + (System.currentTimeMillis() - start));
            ThingHomeRelationCacheManager.getInstance().putHomeBean(homeBean);
            L.i(LOG_TAG, "parseHomeDataCompat 12: " + (System.currentTimeMillis() - start));
            saveRelations(homeBean.getHomeId(), dataBean);
            L.i(LOG_TAG, "parseHomeDataCompat 13: " + (System.currentTimeMillis() - start));

            // Without secondary data, the room links come from the HomeBean's own room list. With
            // it, they are left to the relation JSON handled next.
            if (!isSecondaryRequestSuccess) {
                saveRoomRelations(homeBean.getHomeId(), homeBean.getRooms());
            }
            L.i(LOG_TAG, "parseHomeDataCompat 14: " + (System.currentTimeMillis() - start));

            // A relation string that fails to parse is printed and skipped, so the home still
            // loads with the links made so far.
            if (!TextUtils.isEmpty(dataBean.getRelation())) {
                try {
                    parseRelation(dataBean.getRelation(), homeBean.getHomeId(), dataBean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            L.d(LOG_TAG, "homeBean parseSortList ");
            L.i(LOG_TAG, "parseHomeDataCompat 15: " + (System.currentTimeMillis() - start));
            // Sort entries run after devices and groups are cached, so their lookups can find the
            // beans to update.
            applySortOrder(dataBean);
            L.i(LOG_TAG, "parseHomeDataCompat 16: " + (System.currentTimeMillis() - start));
            // The returned bean is read back from the relation cache after all linking, not taken
            // from the converted bean.
            HomeBean homeBean1 = ThingHomeRelationCacheManager.getInstance().getHomeBean(homeBean.getHomeId());
            L.d(LOG_TAG, "homeBean1 getHomeBean");
            L.i(LOG_TAG, "parseHomeDataCompat 17: " + (System.currentTimeMillis() - start));
            finalHomeBean = homeBean1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        final HomeBean finalHomeBean1 = finalHomeBean;
        final boolean finalIsSecondaryRequestSuccess = isSecondaryRequestSuccess;
        // Delivery is posted to the main thread whether parsing succeeded or not.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (finalHomeBean1 != null) {
                    L.d(LOG_TAG, "finalHomeBean getDeviceList: ");
                    dispatchCallback(callback, finalHomeBean1, finalIsSecondaryRequestSuccess);
                } else {
                    if (callback != null) {
                        callback.onFailure("1203430", "get home failure");
                    }
                }
            }
        });

    }

    /**
     * Only starting the task happens under cacheLock. Parsing runs inside HomeDataParseTask, whose
     * result SecondaryHomeCallback posts with the flag secondaryBean != null.
     */
    public void parseHomeDataAsync(ThingListDataBean dataBean, @Nullable ThingSecondaryListDataBean secondaryBean, ResultCallback<HomeBean> callback) {
        synchronized (cacheLock) {
            new HomeDataParseTask(dataBean, secondaryBean != null, new SecondaryHomeCallback(this, callback, secondaryBean)).start();
        }
    }

    /**
     * For each sort entry, copies the home and room display orders onto the cached group or device
     * and links it to its room. A group entry needs a numeric bizId, since Long.valueOf otherwise
     * throws NumberFormatException and stops the loop. Entries of other biz types are ignored.
     */
    public final void applySortOrder(ThingListDataBean dataBean) {
        List<DeviceSortResponseBean> list = dataBean.getDeviceSortResponseBeans();
        if (list != null) {
            IThingHomePlugin bluemeshPlugin = PluginManager.service(IThingHomePlugin.class);
            IThingGroupPlugin groupPlugin = PluginManager.service(IThingGroupPlugin.class);
            for (DeviceSortResponseBean sortResponseBean : list) {
                // The group branch is tried first. A device entry reaches the second branch only
                // when its type matches DEVICE and the home plugin is present.
                if (groupPlugin != null && sortResponseBean.getBizType() == BizParentTypeEnum.GROUP.getType()) {
                    GroupRespBean groupRespBean = groupPlugin.getGroupCacheInstance().getGroupRespBean(Long.valueOf(sortResponseBean.getBizId()));
                    if (groupRespBean != null) {
                        groupRespBean.setHomeDisplayOrder(sortResponseBean.getHomeDisplayOrder());
                        groupRespBean.setDisplayOrder(sortResponseBean.getDisplayOrder());
                    }
                    if (!"-1".endsWith(sortResponseBean.getRoomId())) {
                        ThingHomeRelationCacheManager.getInstance().addGroupToRoom(Long.valueOf(sortResponseBean.getRoomId()), Long.valueOf(sortResponseBean.getBizId()));
                    }
                } else if (bluemeshPlugin != null && sortResponseBean.getBizType() == BizParentTypeEnum.DEVICE.getType()) {
                    // Devices are looked up by bizId through the home plugin's data instance.
                    DeviceRespBean deviceRespBean = bluemeshPlugin.getDataInstance().getDevRespBean(sortResponseBean.getBizId());
                    if (deviceRespBean != null) {
                        deviceRespBean.setHomeDisplayOrder(sortResponseBean.getHomeDisplayOrder());
                        deviceRespBean.setDisplayOrder(sortResponseBean.getDisplayOrder());
                    }
                    // A room id ending in "-1" leaves the device unlinked. Any other value must
                    // parse as a long, or the loop throws.
                    if (!sortResponseBean.getRoomId().endsWith("-1")) {
                        ThingHomeRelationCacheManager.getInstance().addDevToRoom(Long.valueOf(sortResponseBean.getRoomId()), sortResponseBean.getBizId());
                    }
                }
            }
        }
    }

    /**
     * Stores the home list entry and the v1 blob only; with a null secondary bean,
     * saveSecondaryDataCompat just logs a warning.
     */
    public final void saveHomeData(long homeId, ThingListDataBean dataBean) {
        saveLocalCache(homeId, dataBean, null);
    }


    /**
     * Stores the three secondary lists. Product refs and standard configs are stored only when
     * they are ArrayList instances, as the device plugin takes ArrayList; biz props are stored
     * under homeId even when the others are skipped. An exception from any store is logged and
     * ends the remaining stores.
     */
    public void saveSecondaryDataCompat(long homeId, @Nullable ThingSecondaryListDataBean secondaryBean) {
        if (secondaryBean != null) {
            try {
                if (secondaryBean.getProductRefBeans() instanceof ArrayList) {
                    IThingDevicePlugin devicePlugin = PluginManager.service(IThingDevicePlugin.class);
                    if (devicePlugin != null) {
                        devicePlugin.getThingSmartDeviceInstance().putProductRefList(
                                (ArrayList<ProductRefBean>) secondaryBean.getProductRefBeans());
                    }
                }
                HomePatchCacheManager.getInstance().putDeviceBizPropList(homeId, secondaryBean.getDeviceBizPropBeans());
                if (secondaryBean.getProductStandardConfigs() instanceof ArrayList) {
                    IThingDevicePlugin devicePlugin = PluginManager.service(IThingDevicePlugin.class);
                    if (devicePlugin != null) {
                        devicePlugin.getThingSmartDeviceInstance().putStandardProductConfig(
                                (ArrayList<ProductStandardConfig>) secondaryBean.getProductStandardConfigs());
                    }
                }
            } catch (Exception e) {
                L.e(LOG_TAG, e.getMessage(), e);
            }

        } else {
            L.w(LOG_TAG, "saveHomeDataToLocalCompat, ThingSecondaryListDataBean is null.");
        }
    }


    /**
     * Writes three things in order: the home list entry, the v1 blob, then the secondary lists. An
     * exception in an earlier step skips the later ones, e.g. a failure while writing the home
     * list leaves the old v1 blob in place.
     */
    public void saveLocalCache(long homeId, ThingListDataBean dataBean, @Nullable ThingSecondaryListDataBean secondaryBean) {
        try {
            L.d(LOG_TAG, "saveLocalCache Success");
            String homeListStr = PreferencesUtil.getString(HOME_LIST_KEY);
            List<HomeResponseBean> list = new ArrayList<HomeResponseBean>();
            if (!TextUtils.isEmpty(homeListStr)) {
                // Reusing the parsed list keeps the other homes' entries in their stored order.
                final List<HomeResponseBean> oldList = JSON.parseArray(homeListStr, HomeResponseBean.class);
                for (HomeResponseBean responseBean : oldList) {
                    if (responseBean.getGid() == dataBean.getHomeResponseBean().getGid()) {
                        // Removing inside the for-each works only because the loop breaks at once;
                        // iterating on would throw ConcurrentModificationException.
                        oldList.remove(responseBean);
                        break;
                    }
                }
                list = oldList;
                // The new entry goes to the end, so re-saving home 1 in [home 1, home 2] gives
                // [home 2, home 1].
                list.add(dataBean.getHomeResponseBean());
            } else {
                list.add(dataBean.getHomeResponseBean());
            }
            // DisableCircularReferenceDetect makes fastjson write repeated objects out in full
            // instead of as "$ref" references.
            PreferencesUtil.set(HOME_LIST_KEY, JSON.toJSONString(list, SerializerFeature.DisableCircularReferenceDetect));

            L.d(LOG_TAG, "saveLocalCache Success 0");

            String homeDataString = JSON.toJSONString(dataBean, SerializerFeature.DisableCircularReferenceDetect);
            saveHomeDataV1(homeId, homeDataString);
            L.d(LOG_TAG, "saveLocalCache Success 1");
            saveSecondaryDataCompat(homeId, secondaryBean);
            L.d(LOG_TAG, "saveLocalCache Success 2");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * devList设备列表中的某个设备增加或删除
     */
    public void updateLocalDeviceAndProduct(long homeId, DeviceRespBean deviceRespBean, ProductBean productBean) {
        // Runs on the single-thread executor under cacheLock. Each list is changed only when its
        // preference entry already holds data; with no device list saved, the device is not added
        // either.
        ThingExecutor.getInstance().executeSingleThread(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (cacheLock) {
                        String deviceLString = PreferencesUtil.getString("s_home_data_devlist" + homeId, "");
                        if (!TextUtils.isEmpty(deviceLString)) {
                            List<DeviceRespBean> deviceRespBeans = JSON.parseArray(deviceLString, DeviceRespBean.class);
                            Iterator<DeviceRespBean> iterator = deviceRespBeans.iterator();
                            while (iterator.hasNext()) {
                                DeviceRespBean item = iterator.next();
                                // Matching is by devId. The first match is dropped together with
                                // its biz-prop entry, and the new device is appended either way: a
                                // new id is added, and a known id is replaced and moved to the
                                // end.
                                String newDevId = deviceRespBean.getDevId();
                                if (!TextUtils.equals(item.getDevId(), newDevId)) {
                                    continue;
                                }
                                L.d(LOG_TAG, "delete device cache form local: " + newDevId);
                                iterator.remove();
                                L.d(LOG_TAG, "delete device biz prop cache form local: " + newDevId);
                                HomePatchCacheManager.getInstance().remove(homeId, newDevId);
                                break;
                            }
                            deviceRespBeans.add(deviceRespBean);
                            PreferencesUtil.set("s_home_data_devlist" + homeId, JSON.toJSONString(deviceRespBeans, SerializerFeature.DisableCircularReferenceDetect));
                        }

                        // Products follow the same replace-or-append rule by id, without any
                        // patch-cache removal.
                        String productString = PreferencesUtil.getString("s_home_data_product_list" + homeId, "");
                        if (!TextUtils.isEmpty(productString)) {
                            List<ProductBean> productBeans = JSON.parseArray(productString, ProductBean.class);
                            Iterator<ProductBean> productBeanIterator = productBeans.iterator();
                            while (productBeanIterator.hasNext()) {
                                ProductBean bean = productBeanIterator.next();
                                String newProductId = productBean.getId();
                                if (TextUtils.equals(bean.getId(), newProductId)) {
                                    L.d(LOG_TAG, "delete Product cache form local: " + newProductId);
                                    productBeanIterator.remove();
                                    break;
                                }
                            }
                            productBeans.add(productBean);
                            PreferencesUtil.set("s_home_data_product_list" + homeId,
                                    JSON.toJSONString(productBeans, SerializerFeature.DisableCircularReferenceDetect));
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }


    /**
     * Works like updateLocalDeviceAndProduct without the append: the first device with devId is
     * removed along with its biz-prop entry. The list is written back even when nothing matched.
     */
    public void removeDeviceFromLocal(long homeId, String devId) {
        ThingExecutor.getInstance().executeSingleThread(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (cacheLock) {
                        String deviceLString = PreferencesUtil.getString("s_home_data_devlist" + homeId, "");
                        if (!TextUtils.isEmpty(deviceLString)) {
                            List<DeviceRespBean> deviceRespBeans = JSON.parseArray(deviceLString, DeviceRespBean.class);
                            Iterator<DeviceRespBean> iterator = deviceRespBeans.iterator();
                            while (iterator.hasNext()) {
                                DeviceRespBean deviceRespBean = iterator.next();
                                String newDevId = devId;
                                if (!TextUtils.equals(deviceRespBean.getDevId(), newDevId)) {
                                    continue;
                                }
                                L.d(LOG_TAG, "delete device cache form local: " + newDevId);
                                iterator.remove();
                                L.d(LOG_TAG, "delete device biz prop cache form local: " + newDevId);
                                HomePatchCacheManager.getInstance().remove(homeId, newDevId);
                                break;
                            }

                            PreferencesUtil.set("s_home_data_devlist" + homeId, JSON.toJSONString(deviceRespBeans, SerializerFeature.DisableCircularReferenceDetect));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    L.d(LOG_TAG, "delete device err: ");
                }
            }
        });

    }


    /**
     * devList设备列表中的某个设备针对多个设备同时添加
     */
    public void updateLocalDevicesAndProducts(long homeId, List<DeviceRespBean> deviceRespList, List<ProductBean> productBeanList) {
        // Merges devices and products into the v1 blob and saves it. Without a v1 cache, nothing
        // is done. A null device or product list in the blob starts out empty, and no exception is
        // caught.
        ThingExecutor.getInstance().executeSingleThread(new Runnable() {
            @Override
            public void run() {
                String cache = readHomeDataV1(homeId);
                if (TextUtils.isEmpty(cache)) {
                    return;
                }
                // The raw blob is logged only when logging is switched on.
                if (L.getLogStatus()) {
                    P2PLogMapper.logDebug("cache data: ", cache, LOG_TAG);
                }
                ThingListDataBean dataBean = JSON.parseObject(cache, ThingListDataBean.class);
                if (dataBean.getDeviceRespBeen() == null) {
                    dataBean.setDeviceRespBeen(new ArrayList<>());
                }
                if (dataBean.getProductBeen() == null) {
                    dataBean.setProductBeen(new ArrayList<>());
                }
                List<DeviceRespBean> tempDeviceRespBeans = null;
                // Every cached device whose id matches an incoming one is collected, duplicates
                // included; all of them are then removed and the incoming list appended. E.g.
                // cached ids a, b with incoming ids b, c gives a, then the incoming b and c.
                for (DeviceRespBean deviceRespBean : deviceRespList) {
                    boolean hasFound = false;
                    for (DeviceRespBean bean : dataBean.getDeviceRespBeen()) {
                        if (TextUtils.equals(bean.getDevId(), deviceRespBean.getDevId())) {
                            if (tempDeviceRespBeans == null) tempDeviceRespBeans = new ArrayList<>();
                            tempDeviceRespBeans.add(bean);
                            hasFound = true;
                        }
                    }

                    // An incoming device gets its extras filled from local caches only when it
                    // replaces a cached one and lacks at least one extra. A device with a new id
                    // is stored as given.
                    if (hasFound && hasMissingDeviceInfo(deviceRespBean)) {
                        HomeCacheModel.attachDeviceExtras(deviceRespBean);
                    }
                }

                if (tempDeviceRespBeans != null) {
                    dataBean.getDeviceRespBeen().removeAll(tempDeviceRespBeans);
                }
                dataBean.getDeviceRespBeen().addAll(deviceRespList);

                List<ProductBean> tempProductBeans = null;
                // Products are merged the same way by id, without touching extras.
                for (ProductBean productBean : productBeanList) {
                    for (ProductBean bean : dataBean.getProductBeen()) {
                        if (TextUtils.equals(bean.getId(), productBean.getId())) {
                            if (tempProductBeans == null) tempProductBeans = new ArrayList<>();
                            tempProductBeans.add(bean);
                        }
                    }
                }
                if (tempProductBeans != null) {
                    dataBean.getProductBeen().removeAll(tempProductBeans);
                }
                dataBean.getProductBeen().addAll(productBeanList);
                // saveHomeData rewrites both the home list entry and the v1 blob. This task does
                // not take cacheLock.
                saveHomeData(homeId, dataBean);
            }
        });


    }

    /**
     * Failure code "10011" is what parseSecondaryResult reports for a null data bean.
     */
    public static void notifyDataError(ResultCallback callback) {
        if (callback != null) {
            callback.onFailure("10011", "data is error");
        }
    }

    /**
     * Returns false for a null bean, so callers never try to fill one, and true when any of the
     * three extras is missing.
     */
    public static boolean hasMissingDeviceInfo(DeviceRespBean deviceRespBean) {
        if (deviceRespBean == null) {
            return false;
        }
        return deviceRespBean.getDeviceBizPropBean() == null || deviceRespBean.getProductRefBean() == null || deviceRespBean.getProductStandardConfig() == null;
    }

    /**
     * Caches products and devices, applies sort orders, and posts a success of true with the flag.
     * Groups, meshes and home relations are not rebuilt here, though applySortOrder still links
     * groups and devices to rooms. A null data bean posts failure "10011" instead.
     */
    public void parseSecondaryResult(ThingListDataBean dataBean, @Nullable ThingSecondaryListDataBean secondaryBean, ResultCallback<Boolean> callback) {
        final boolean isSecondaryRequestSuccess = secondaryBean != null;
        BleMeshLogger.logInfo("isSecondaryRequestSuccess: ", LOG_TAG, isSecondaryRequestSuccess);
        if (dataBean != null) {
            IThingDevicePlugin devicePlugin = PluginManager.service(IThingDevicePlugin.class);
            if (dataBean.getProductBeen() != null) {
                if (devicePlugin != null) {
                    devicePlugin.getThingSmartDeviceInstance().addProductList(dataBean.getProductBeen());
                }
            }

            if (dataBean.getDeviceRespBeen() != null) {
                if (devicePlugin != null) {
                    for (DeviceRespBean deviceRespBean : dataBean.getDeviceRespBeen()) {
                        // Unlike parseHomeDataCompat, extras are attached even when the secondary
                        // request failed, using whatever the local caches hold.
                        attachDeviceExtras(deviceRespBean);
                    }
                    devicePlugin.getThingSmartDeviceInstance().addDevList(dataBean.getDeviceRespBeen());
                }
            }

            applySortOrder(dataBean);
            mainHandler.post(() -> notifyFlag(callback, isSecondaryRequestSuccess));
        } else {
            mainHandler.post(() -> notifyDataError(callback));
        }
    }


    /**
     * Parses with no secondary data, so extras are skipped and room links come from the HomeBean.
     */
    public final void parseHomeData(ThingListDataBean dataBean, ResultCallback<HomeBean> callback) {
        parseHomeDataCompat(dataBean, null, callback);
    }

    /**
     * Sends one timing event with the home id, the main and secondary request times and the total
     * time, marked isLocalCache false. Without a log plugin nothing is sent, and any exception is
     * swallowed.
     */
    public final synchronized void reportApiTime(long homeId, long main, long secondary, long all) {
        try {
            IThingLogPlugin logPlugin = PluginManager.service(IThingLogPlugin.class);
            if (logPlugin != null) {
                HashMap<String, Object> exts = new HashMap<>();
                exts.put("owner_id", homeId);
                exts.put("urlResponseTime", main);
                exts.put("batch2urlResponseTime", secondary);
                exts.put("allTime", all);
                exts.put("isLocalCache", false);
                logPlugin.event("thing_sZGJhfSJ7as7OZaqkfU4ScTx92p9wy4X", exts);
                L.i(LOG_TAG, "api: sendApiTimeLog :batch1time:" + main + ";batch2time:" + secondary + "ms;alltime:" + all + "ms");
            }
        } catch (Exception e) {

        }
    }

    /**
     * A missing cache is reported as a success with an empty HomeBean and the flag false.
     */
    private void notifyNullHome(ResultCallback callback) {
        dispatchCallback(callback, new HomeBean(), false);
    }

    /**
     * ResultCallback2 receives the flag through notifySuccess, while a plain ResultCallback gets
     * onSuccess and never sees it. A null callback is ignored.
     */
    public final <T> void dispatchCallback(ResultCallback<T> callback, T result, boolean isSecondarySuccess) {
        if (callback == null) {
            return;
        }
        if (callback instanceof ResultCallback2) {
            ((ResultCallback2) callback).notifySuccess(result, isSecondarySuccess);
        } else {
            callback.onSuccess(result);
        }
    }

    /**
     * Used where the result only marks completion, so the value is always true.
     */
    private void notifyFlag(ResultCallback callback, boolean isSecondarySuccess) {
        dispatchCallback(callback, true, isSecondarySuccess);
    }


    /**
     * Clears the relation cache through clearRelation; the plugin caches are not touched here.
     */
    public final void clearRelations() {
        ThingHomeRelationCacheManager.getInstance().clearRelation();
    }

    /**
     * Links each child device to the group. The device array sits under the DEVICE type number
     * written as a string key, and a missing array leaves the group without device links.
     */
    public final void saveDeviceGroupRelations(Long groupId, JSONObject deviceJson) {
        JSONArray deviceList = deviceJson.getJSONArray(String.valueOf(BizParentTypeEnum.DEVICE.getType()));
        if (deviceList != null) {
            for (JSONObject device : deviceList.toArray(new JSONObject[0])) {
                String devId = device.getString("id");
                int displayOrder = device.getInteger("displayOrder");
                ThingHomeRelationCacheManager.getInstance().addDevToGroup(groupId, devId);
            }
        }
    }

    /**
     * For each mesh, links its child groups to the mesh id and copies localId and meshId from the
     * JSON onto the cached group beans. Each mesh entry must carry a children object, and each
     * group needs an id, since getLong is unboxed to long.
     */
    public final void saveMeshGroupRelations(JSONArray meshArray) {
        if (meshArray != null) {
            JSONObject[] array = meshArray.toArray(new JSONObject[0]);
            IThingGroupPlugin bluemeshPlugin = PluginManager.service(IThingGroupPlugin.class);
            for (JSONObject mesh : array) {
                String meshId = mesh.getString("id");
                JSONObject children = mesh.getJSONObject("children");
                JSONArray groupArray = children.getJSONArray(String.valueOf(BizParentTypeEnum.GROUP.getType()));
                if (groupArray != null) {
                    for (JSONObject groupBean : groupArray.toArray(new JSONObject[0])) {
                        long groupId = groupBean.getLong("id");
                        ThingHomeRelationCacheManager.getInstance().addGroupToMesh(meshId, groupId);
                        if (bluemeshPlugin != null) {
                            GroupRespBean groupRespBean = bluemeshPlugin.getGroupCacheInstance().getGroupRespBean(groupId);
                            if (groupRespBean != null) {
                                groupRespBean.setLocalId(groupBean.getString("localId"));
                                groupRespBean.setMeshId(groupBean.getString("meshId"));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets displayOrder on each cached device listed under the DEVICE key, logging any device
     * missing from the cache. Without a home plugin the list is read but nothing is set.
     */
    public final void saveDeviceOrder(long roomId, JSONObject deviceJson) {
        JSONArray deviceList = deviceJson.getJSONArray(String.valueOf(BizParentTypeEnum.DEVICE.getType()));
        if (deviceList != null) {
            JSONObject[] array = deviceList.toArray(new JSONObject[0]);
            IThingHomePlugin bluemeshPlugin = PluginManager.service(IThingHomePlugin.class);
            for (JSONObject deviceBean : array) {
                String devId = deviceBean.getString("id");
                int displayOrder = deviceBean.getInteger("displayOrder");
                if (bluemeshPlugin != null) {
                    DeviceRespBean deviceRespBean = bluemeshPlugin.getDataInstance().getDevRespBean(devId);
                    if (deviceRespBean != null) {
                        deviceRespBean.setDisplayOrder(displayOrder);
                    } else {
                        P2PLogMapper.logError("deviceRespBean ==null ", devId, LOG_TAG);
                    }
                }
            }
        }
    }

    /**
     * The relation string is a JSON object keyed by biz-type numbers written as strings. It is
     * read in this order: location entries for home-room links, mesh entries for mesh groups, room
     * entries for group local ids and device orders, then top-level groups for home links, local
     * ids and group members.
     */
    public final void parseRelation(String json, long homeId, ThingListDataBean dataBean) {
        IThingGroupPlugin groupPlugin = PluginManager.service(IThingGroupPlugin.class);
        JSONObject json1 = JSON.parseObject(json);
        //room
        saveRoomRelationsLegacy(homeId, json1.getJSONArray(String.valueOf(BizParentTypeEnum.LOCATION.getType())));
        //mesh
        saveMeshGroupRelations(json1.getJSONArray(String.valueOf(BizParentTypeEnum.MESH.getType())));
        //room
        JSONArray roomArray = json1.getJSONArray(String.valueOf(BizParentTypeEnum.ROOM.getType()));
        if (roomArray != null) {
            JSONObject[] array = roomArray.toArray(new JSONObject[0]);
            for (JSONObject room : array) {
                Long roomId = room.getLong("id");
                if (roomId != null) {
                    JSONObject childJson = room.getJSONObject("children");
                    JSONArray groupArray = childJson.getJSONArray(String.valueOf(BizParentTypeEnum.GROUP.getType()));
                    // Group local ids inside rooms are updated only when the data bean carries
                    // groups.
                    if (groupArray != null && dataBean.getGroupBeen() != null) {
                        for (JSONObject group : groupArray.toArray(new JSONObject[0])) {
                            Long groupId = group.getLong("id");
                            if (groupPlugin != null) {
                                GroupRespBean groupRespBean = groupPlugin.getGroupCacheInstance().getGroupRespBean(groupId);
                                if (groupRespBean != null && group.getString("localId") != null) {
                                    groupRespBean.setLocalId(group.getString("localId"));
                                }
                            }
                        }
                    }
                    // childJson must hold the room's children, as saveDeviceOrder reads it without
                    // a null check.
                    saveDeviceOrder(roomId, childJson);
                }
            }
        }
        JSONArray groupArray = json1.getJSONArray(String.valueOf(BizParentTypeEnum.GROUP.getType()));
        if (groupArray != null) {
            for (JSONObject group : groupArray.toArray(new JSONObject[0])) {
                Long groupId = group.getLong("id");
                // Group entries without an id are skipped.
                if (groupId != null) {
                    JSONObject childJson = group.getJSONObject("children");
                    ThingHomeRelationCacheManager.getInstance().addGroupToHome(homeId, groupId);
                    if (groupPlugin != null) {
                        GroupRespBean groupRespBean = groupPlugin.getGroupCacheInstance().getGroupRespBean(groupId);
                        if (groupRespBean != null && group.getString("localId") != null) {
                            groupRespBean.setLocalId(group.getString("localId"));
                        }
                        // Device-group links are saved only when a group plugin is present.
                        saveDeviceGroupRelations(groupId, childJson);
                    }
                }
            }
        }
    }

    /**
     * Each location entry contributes the rooms listed under its children. Entries with no
     * children or no room array are skipped.
     */
    @Deprecated
    public final void saveRoomRelationsLegacy(long homeId, JSONArray roomZoneArray) {
        if (roomZoneArray != null) {
            JSONObject[] array = roomZoneArray.toArray(new JSONObject[0]);
            for (JSONObject roomZone : array) {
                JSONObject children = roomZone.getJSONObject("children");
                JSONArray roomArray = children == null ? null : children.getJSONArray(String.valueOf(BizParentTypeEnum.ROOM.getType()));
                if (roomArray == null) {
                    continue;
                }
                for (JSONObject room : roomArray.toArray(new JSONObject[0])) {
                    Long roomId = room.getLong("id");
                    ThingHomeRelationCacheManager.getInstance().addRoomToHome(homeId, roomId);
                }
            }
        }
    }

    /**
     * Links each RoomBean's id to the home; a null list adds nothing.
     */
    public final void saveRoomRelations(long homeId, List<RoomBean> roomList) {
        if (roomList != null) {
            for (RoomBean roomBean : roomList) {
                long roomId = roomBean.getRoomId();
                ThingHomeRelationCacheManager.getInstance().addRoomToHome(homeId, roomId);
            }
        }
    }

    /**
     * Links meshes, devices and groups to the home and rebuilds the shared set. A device with a
     * meshId is linked to that mesh, and, when that id names a cached device with its own meshId,
     * to that one too. E.g. device d with meshId g, where g has meshId m, is linked to both g and
     * m.
     */
    public final void saveRelations(long homeId, ThingListDataBean dataBean) {
        final long start = System.currentTimeMillis();
        if (dataBean.getMeshBeen() != null && dataBean.getMeshBeen().size() > 0) {
            for (BlueMeshBean mesh : dataBean.getMeshBeen()) {
                ThingHomeRelationCacheManager.getInstance().addMeshToHome(homeId, mesh.getMeshId());
            }
        }

        L.i(LOG_TAG, "parseDevAndGroupRelation 1: " + (System.currentTimeMillis() - start));

        if (dataBean.getSigMeshBeen() != null && dataBean.getSigMeshBeen().size() > 0) {
            for (BlueMeshBean mesh : dataBean.getSigMeshBeen()) {
                ThingHomeRelationCacheManager.getInstance().addMeshToHome(homeId, mesh.getMeshId());
            }
        }

        L.i(LOG_TAG, "parseDevAndGroupRelation 2: " + (System.currentTimeMillis() - start));

        // Used only for the gateway lookup below; without it, devices are linked to their direct
        // mesh only.
        IThingHomePlugin homePlugin = PluginManager.service(IThingHomePlugin.class);
        if (dataBean.getDeviceRespBeen() != null && dataBean.getDeviceRespBeen().size() > 0) {
            for (DeviceRespBean deviceRespBean : dataBean.getDeviceRespBeen()) {
                ThingHomeRelationCacheManager.getInstance().addDevToHome(homeId, deviceRespBean.getDevId());
                if (!TextUtils.isEmpty(deviceRespBean.getMeshId())) {
                    //sigmesh子设备关联到mesh父设备上面。
                    ThingHomeRelationCacheManager.getInstance().addDevToMesh(deviceRespBean.getMeshId(), deviceRespBean.getDevId());
                    if (homePlugin != null) {
                        DeviceRespBean gatewayBean = homePlugin.getDataInstance().getDevRespBean(deviceRespBean.getMeshId());
                        if (gatewayBean != null) {
                            if (!TextUtils.isEmpty(gatewayBean.getMeshId())) {
                                ThingHomeRelationCacheManager.getInstance().addDevToMesh(gatewayBean.getMeshId(), deviceRespBean.getDevId());
                            }
                        }
                    }
                }

            }
        }

        L.i(LOG_TAG, "parseDevAndGroupRelation 3: " + (System.currentTimeMillis() - start));

        // Share links are reset here, then rebuilt from this data's shared devices and groups.
        ThingHomeRelationCacheManager.getInstance().resetShareNode();
        if (dataBean.getDeviceRespShareList() != null && dataBean.getDeviceRespShareList().size() > 0) {
            for (DeviceRespBean deviceRespBean : dataBean.getDeviceRespShareList()) {
                ThingHomeRelationCacheManager.getInstance().addShareDevToPersonal(deviceRespBean.getDevId());
            }
        }

        L.i(LOG_TAG, "parseDevAndGroupRelation 4: " + (System.currentTimeMillis() - start));

        if (dataBean.getGroupRespShareList() != null && dataBean.getGroupRespShareList().size() > 0) {
            for (GroupRespBean groupRespBean : dataBean.getGroupRespShareList()) {
                ThingHomeRelationCacheManager.getInstance().addShareGroupToPersonal(groupRespBean.getId());
            }
        }

        L.i(LOG_TAG, "parseDevAndGroupRelation 5: " + (System.currentTimeMillis() - start));

        if (dataBean.getGroupBeen() != null && dataBean.getGroupBeen().size() > 0) {
            for (GroupRespBean groupRespBean : dataBean.getGroupBeen()) {
                ThingHomeRelationCacheManager.getInstance().addGroupToHome(homeId, groupRespBean.getId());
            }
        }
    }

    /**
     * Fetches the relation list and writes its sort entries into the caller's data bean, changing
     * it in place, then applies sort orders and parses the relation JSON. The listener is told 500
     * ms later on the main thread. On failure only a log line is written and the listener is never
     * called.
     */
    public void refreshHomeRelation(final long homeId, final ThingListDataBean thingListDataBean, IThingHomeRelationUpdateListener thingHomeRelationUpdateListener) {
        business.requestRelationList(homeId, new ResultCallback<ThingRelationListDataBean>() {
            @Override
            public void onSuccess(ThingRelationListDataBean result) {
                thingListDataBean.setDeviceSortResponseBeans(result.getDeviceSortResponseBeanList());
                applySortOrder(thingListDataBean);
                if (!TextUtils.isEmpty(result.getRelation())) {
                    try {
                        parseRelation(result.getRelation(), homeId, thingListDataBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                L.e("homeCacheModel", "update data");
                if (thingHomeRelationUpdateListener!=null) {
                    // Sent with what 0, so onDestroy can drop it before it fires.
                    mainHandler.sendMessageDelayed(mainHandler.obtainMessage(0, thingHomeRelationUpdateListener), 500);
                }

            }

            @Override
            public void onFailure(String bizCode, String message) {
                L.e("homeCacheModel", "update data");
            }
        });
    }

    /**
     * On success it calls back first and then stores the configs in the device plugin; on failure
     * it reports the error to the callback.
     */
    @Deprecated
    public void fetchStandardProductConfigs(long homeId, IThingDataCallback<ArrayList<ProductStandardConfig>> callback) {
        business.requestProductStandardConfig(homeId, new Business.ResultListener<ArrayList<ProductStandardConfig>>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, ArrayList<ProductStandardConfig> productStandardConfigs, String s) {
                L.e(LOG_TAG, "getStandardProductConfigList onFailure: " + businessResponse);
                if (callback != null) {
                    callback.onError(businessResponse.getErrorCode(), businessResponse.getErrorMsg());
                }
                getStandardProductConfigs();
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, ArrayList<ProductStandardConfig> productStandardConfigs, String s) {
                L.d(LOG_TAG, "getStandardProductConfigList onSuccess: " + productStandardConfigs);
                if (callback != null) {
                    callback.onSuccess(productStandardConfigs);
                }
                IThingDevicePlugin devicePlugin = PluginManager.service(IThingDevicePlugin.class);
                if (devicePlugin != null) {
                    devicePlugin.getThingSmartDeviceInstance().putStandardProductConfig(productStandardConfigs);
                }

            }
        });
    }
}
