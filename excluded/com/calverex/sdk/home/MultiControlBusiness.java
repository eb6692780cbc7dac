/*
 * Builds multi-control requests that list linkable devices, read a device's multi-control
 * relations and data-point info, and save, enable or disable a multi-control. Each method builds
 * one ThingApiParams through ApiParamsFactory and passes it with the result class and listener to
 * the inherited asyncRequest or asyncArrayList. Every method that takes a gid attaches it with
 * setGid. The class keeps no state other than the TAG constant.
 */
package com.calverex.sdk.home;

import com.calverex.sdk.bluetooth.ApiParamsFactory;
import com.calverex.smart.android.device.bean.DeviceDpInfoBean;
import com.calverex.smart.android.device.bean.DeviceMultiControlRelationBean;
import com.calverex.smart.android.device.bean.MultiControlBean;
import com.calverex.smart.android.device.bean.MultiControlDevInfoBean;
import com.calverex.smart.android.device.bean.MultiControlLinkBean;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.ThingApiParams;

import java.util.ArrayList;

public class MultiControlBusiness extends Business {

    public static final String TAG = "MultiControlBusiness";

    /**
     * 查询单个多控相关的群组
     *
     * @param devId          设备id
     * @param resultListener
     */
    public void getMultiControlLinkList(long gid, String devId, String dpId, final ResultListener<MultiControlLinkBean> resultListener) {
        // dpId arrives as a String but is posted as an int. Integer.parseInt throws
        // NumberFormatException for null or non-decimal text such as "1a", before any request is
        // built.
        ThingApiParams apiParams = ApiParamsFactory.createParamsWithPostData("thing.m.linkage.multi.control.list", "1.0", "devId", devId);
        apiParams.putPostData("dpId", Integer.parseInt(dpId));
        apiParams.setGid(gid);
        asyncRequest(apiParams, MultiControlLinkBean.class, resultListener);
    }


    /**
     * 查询设备新版多控关系
     *
     * @param devId          设备id
     * @param resultListener
     */
    public void getDeviceMultiControlRelation(long gid, String devId, final ResultListener<DeviceMultiControlRelationBean> resultListener) {
        ThingApiParams apiParams = ApiParamsFactory.createSessionParamsWithPostData("thing.m.linkage.device.multi.datapoint", "1.0", "devId", devId, true);
        apiParams.setGid(gid);
        asyncRequest(apiParams, DeviceMultiControlRelationBean.class, resultListener);
    }


    /**
     * 获取可用于多控的设备列表
     */
    public void getMultiControlDevList(long gid, final ResultListener<ArrayList<MultiControlDevInfoBean>> resultListener) {
        // The home id is both posted as the gid field and attached with setGid. sourceType
        // "multiControlGroup" is a fixed value.
        ThingApiParams apiParams = ApiParamsFactory.createParams("thing.m.linkage.dev.list", "3.0", true);
        apiParams.putPostData("gid", gid);
        apiParams.putPostData("sourceType", "multiControlGroup");
        apiParams.setGid(gid);
        asyncArrayList(apiParams, MultiControlDevInfoBean.class, resultListener);
    }

    /**
     * 启动新版多控
     *
     * @param multiControlId id
     * @param resultListener
     */
    public void enableMultiControl(long multiControlId, final ResultListener<Boolean> resultListener) {
        ThingApiParams apiParams = ApiParamsFactory.createParams("thing.m.linkage.multi.control.enable", "1.0", true);
        // Enabling and disabling take only the multiControlId and attach no gid.
        apiParams.putPostData("multiControlId", multiControlId);
        asyncRequest(apiParams, Boolean.class, resultListener);
    }

    /**
     * 禁用新版多控
     *
     * @param multiControlId id
     * @param resultListener
     */
    public void disableMultiControl(long multiControlId, final ResultListener<Boolean> resultListener) {
        ThingApiParams apiParams = ApiParamsFactory.createParams("thing.m.linkage.multi.control.disable", "1.0", true);
        apiParams.putPostData("multiControlId", multiControlId);
        asyncRequest(apiParams, Boolean.class, resultListener);
    }

    /**
     * 保存多控
     *
     * @param groupExpr msg参数
     * @param resultListener
     */
    public void saveMultiControl(long gid, String groupExpr, final ResultListener<MultiControlBean> resultListener) {
        // groupExpr is posted as given, with no local validation. The saved multi-control comes
        // back as a MultiControlBean.
        ThingApiParams apiParams = ApiParamsFactory.createSessionParamsWithPostData("thing.m.linkage.multi.control.save", "1.0", "groupExpr", groupExpr, true);
        apiParams.setGid(gid);
        asyncRequest(apiParams, MultiControlBean.class, resultListener);
    }

    /**
     * 查询设备信息
     *
     * @param resultListener
     */
    public void queryDeviceDpInfo(long gid, String devId, final ResultListener<ArrayList<DeviceDpInfoBean>> resultListener) {
        ThingApiParams apiParams = ApiParamsFactory.createParamsWithPostData("thing.m.linkage.multi.query.i18n", "1.0", "devId", devId);
        apiParams.setGid(gid);
        // createParamsWithPostData takes no flag in this call, so the session requirement is
        // switched on afterwards with setSessionRequire(true).
        apiParams.setSessionRequire(true);
        asyncArrayList(apiParams, DeviceDpInfoBean.class, resultListener);
    }


}
