/*
 * Receives the single local-device response from requestLocalDeviceList. Failures forward the
 * error code and message. On success, if a callback exists, ThingExecutor runs
 * convertLocalDeviceList. That method copies the device and product lists into a new bean, stamps
 * each product extension with the response time, and moves their standard configs into a separate
 * list before calling onSuccess.
 */
package com.calverex.sdk.home;

import com.calverex.sdk.home.bean.ThingLocalDeviceListDataBean;
import com.calverex.smart.android.common.task.ThingExecutor;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.home.sdk.bean.ProductRefBean;
import com.calverex.smart.sdk.bean.ProductStandardConfig;

import java.util.ArrayList;
import java.util.List;

public class LocalDeviceCallback implements Business.ResultListener<ThingLocalDeviceListDataBean> {

    public final HomeDeviceBusiness owner;

    public final ResultCallback<ThingLocalDeviceListDataBean> callback;

    public LocalDeviceCallback(HomeDeviceBusiness owner, ResultCallback<ThingLocalDeviceListDataBean> callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onFailure(BusinessResponse bizResponse, ThingLocalDeviceListDataBean localDeviceRespBean, String errorMessage) {
        if (callback != null)
        callback.onFailure(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
    }

    @Override
    public void onSuccess(BusinessResponse bizResponse, ThingLocalDeviceListDataBean localDeviceRespBean, String errorMessage) {
        // With a null callback nothing is scheduled and the response is dropped.
        if (callback != null)
        ThingExecutor.getInstance().executorBackupPolicy(() -> convertLocalDeviceList(localDeviceRespBean, bizResponse, callback));

    }

    public static void convertLocalDeviceList(ThingLocalDeviceListDataBean localDeviceRespBean, BusinessResponse bizResponse, ResultCallback<ThingLocalDeviceListDataBean> callback) {
        ThingLocalDeviceListDataBean productRefList = new ThingLocalDeviceListDataBean();

        // localDeviceRespBean must be non-null, because getProductExtList is called on it
        // unconditionally.
        List<ProductRefBean> productRefBeenExt = localDeviceRespBean.getProductExtList();

        if (productRefBeenExt != null && !productRefBeenExt.isEmpty()) {
            ArrayList<ProductStandardConfig> productStandardConfigs = new ArrayList<>();
            for (ProductRefBean productRefBean : productRefBeenExt) {
                productRefBean.setResptime(bizResponse.getT());
                // Product P1 with config C leaves C.productId = P1 in the new list and a null
                // config on P1, matching parseSecondaryResponses.
                if (productRefBean.getStandardConfig() != null) {
                    ProductStandardConfig productStandardConfig = productRefBean.getStandardConfig();
                    productStandardConfig.productId = productRefBean.getProductId();
                    productStandardConfigs.add(productStandardConfig);
                }
                productRefBean.setStandardConfig(null);
            }
            // An absent or empty extension list skips this block, so the new bean keeps its
            // default standard-config value.
            productRefList.setProductStandardConfigs(productStandardConfigs);
        }
        productRefList.setDeviceList(localDeviceRespBean.getDeviceList());
        productRefList.setProductList(localDeviceRespBean.getProductList());
        // The extension entries passed on are the same objects whose configs were just cleared.
        productRefList.setProductExtList(productRefBeenExt);

        callback.onSuccess(productRefList);
    }

}
