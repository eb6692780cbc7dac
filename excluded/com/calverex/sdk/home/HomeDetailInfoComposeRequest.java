/*
 * Loads one home's details by running three requests in turn on the calling thread. It then blocks
 * on a shared CountDownLatch until the latch reaches zero or the timeout passes, and merges the
 * results. The builder gives each request it accepts the same latch and wires the requests into
 * the compose request by type. The home-list result is required, and its failure is posted to the
 * main thread. Secondary and local-device results are optional and are merged in when present,
 * after which the cache model saves and parses the data, optionally after a product panel-info
 * load.
 */
package com.calverex.sdk.home;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.home.bean.ThingListDataBean;
import com.calverex.sdk.home.bean.ThingLocalDeviceListDataBean;
import com.calverex.sdk.home.bean.ThingSecondaryListDataBean;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.home.sdk.bean.HomeBean;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.api.IThingHomePlugin;
import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.sdk.bean.ProductPanelInfoBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@SuppressLint("ThingCheckDestroy")
public class HomeDetailInfoComposeRequest implements Runnable{

    public static final String TAG = "HomeDetailInfoComposeRequest";

    /**
     * Receives the merged data for saving and parsing; when it is null, run merges the results but
     * delivers nothing on success.
     */
    public HomeCacheModel homeComposer;
    /**
     * Set only through build, from the added request of the matching type.
     */
    @NonNull
    public HomeDetailInfoRequest homeListRequest;
    @NonNull
    public SecondaryHomeDetailRequest secondaryRequest;
    @NonNull
    public LocalDeviceListRequest localDeviceRequest;
    public ResultCallback2<HomeBean> resultCallback;
    public final long homeId;
    /**
     * Shared with the requests by the builder; run waits on it after starting all three requests.
     */
    public CountDownLatch latch;
    public final long timeoutMillis;
    /**
     * Used to deliver failures on the main thread; both constructor branches bind it to the main
     * looper.
     */
    public final Handler mainHandler;

    public HomeDetailInfoComposeRequest(@NonNull CountDownLatch latch,long homeId,long timeoutMillis){
        this.latch = latch;
        this.homeId = homeId;
        this.timeoutMillis =timeoutMillis;

        // On the main thread, the no-argument Handler already uses the current looper, which is
        // the main one, so both branches give the same result.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mainHandler = new Handler();
        } else {
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    public void setResultCallback(ResultCallback2<HomeBean> resultCallback) {
        this.resultCallback = resultCallback;
    }

    public void setHomeComposer(HomeCacheModel homeComposer) {
        this.homeComposer = homeComposer;
    }


    /**
     * Falls back to a fixed code and message when the home-list request recorded no error object;
     * callers check resultCallback before posting this.
     */
    private void notifyFailure(HomeDetailInfoRequest.RequestError error){
        String code =  error != null? error.errCode: "1203431";
        String msg = error != null? error.errMsg: "get home failure";
        resultCallback.onFailure(code,msg);
    }


    @Override
    public void run() {
        // Each request runs inside its own try block, so an exception from one does not stop the
        // others from starting; exceptions are only logged.
        try {
            homeListRequest.run();
        }catch (Exception e){
            L.e(TAG,e.getMessage(),e);
        }
        try{
            secondaryRequest.run();
        }catch (Exception e){
            L.e(TAG,e.getMessage(),e);
        }

        // 请求本地设备
        try{
            localDeviceRequest.run();
        }catch (Exception e){
            L.e(TAG,e.getMessage(),e);
        }

        // The await result is only logged. After a timeout the code still reads whatever each
        // request holds, and a missing home list counts as failure.
        try {
            //等待
            boolean result = latch.await(timeoutMillis,TimeUnit.MILLISECONDS);
            L.i(TAG,"await result: "+result+", continue running...");
            ThingListDataBean listDataBean = homeListRequest.get();
            ThingSecondaryListDataBean secondaryListDataBean = secondaryRequest.get();
            ThingLocalDeviceListDataBean localDeviceListDataBean = localDeviceRequest.get();
            // Without the main home list there is nothing to merge, so that request's error is
            // delivered and the method stops.
            if (listDataBean == null){
                if(resultCallback != null){
                    //请求失败
                    HomeDetailInfoRequest.RequestError error = homeListRequest.getError();
                    mainHandler.post(() -> notifyFailure(error));
                }
                return;
            }
            // Relation data comes from the secondary request; if it returned nothing, the home
            // list keeps its own relation value.
            if (secondaryListDataBean != null){
                listDataBean.setRelation(secondaryListDataBean.getRelation());
            }

            // 添加本地设备
            if (localDeviceListDataBean != null) {
                // Local devices and their products are appended to the cloud lists; the product
                // list is copied into a new ArrayList before it is added.
                listDataBean.addDevices(localDeviceListDataBean.getDeviceList());
                if (localDeviceListDataBean.getProductList() != null) {
                    listDataBean.addProducts(new ArrayList<>(localDeviceListDataBean.getProductList()));
                }

                // Product extension refs and standard configs for local devices go into the
                // secondary data, so they are kept only when the secondary request returned data.
                if (secondaryListDataBean != null) {
                    secondaryListDataBean.addProductRef(localDeviceListDataBean.getProductExtList());
                    secondaryListDataBean.addProductConfig(localDeviceListDataBean.getProductStandardConfigs());
                }

            }

            if (homeComposer != null){
                // Cached product panel info for all devices is cleared before the new home data is
                // parsed.
                IThingDevicePlugin iThingDevicePlugin = PluginManager.service(IThingDevicePlugin.class);
                if(iThingDevicePlugin != null){
                    iThingDevicePlugin.getThingSmartDeviceInstance().clearAllDeviceProductPanelInfo();
                }
                // Panel info is preloaded only when the home plugin allows auto-loading and the
                // home has products. Either way the same save-then-parse sequence follows, either
                // in the loader's success callback or directly.
                if (PluginManager.service(IThingHomePlugin.class).getDataInstance().shouldAutoLoadPanelInfo() && listDataBean.getProductBeen()!=null && !listDataBean.getProductBeen().isEmpty()){
                    new ProductPanelInfoLoader().loadPanelInfo(homeId, listDataBean.getProductBeen(), new IThingDataCallback<List<ProductPanelInfoBean>>() {
                                @Override
                                public void onSuccess(List<ProductPanelInfoBean> result) {
                                    homeComposer.saveSecondaryDataCompat(homeId,secondaryListDataBean);
                                    L.d(TAG,"parse data 1");
                                    homeComposer.parseHomeDataAsync(listDataBean,secondaryListDataBean,resultCallback);
                                }

                                @Override
                                public void onError(String errorCode, String errorMessage) {
                                    // A panel-info failure fails the whole home load, and unlike
                                    // notifyFailure this call is not posted to the main handler.
                                    resultCallback.onFailure(errorCode, errorMessage);

                                }
                            }
                    );
                }else {
                    homeComposer.saveSecondaryDataCompat(homeId,secondaryListDataBean);
                    L.d(TAG,"parse data 1");
                    homeComposer.parseHomeDataAsync(listDataBean,secondaryListDataBean,resultCallback);
                }
            }

        }catch (InterruptedException e){
            // An interrupted wait is only logged; no callback runs in that case.
            L.e(TAG,e.getMessage(),e);
        }
    }

    /**
     * Collects requests, gives each recognised request type the builder's latch, and builds a
     * compose request wired to them.
     */
    public static class HomeDetailRequestBuilder {
        public static final long DEFAULT_TIMEOUT = 30*1000L;
        public List<Runnable> runnables;
        public CountDownLatch latch;
        public long timeout = DEFAULT_TIMEOUT;

        public HomeDetailRequestBuilder(@NonNull CountDownLatch latch){
            this.latch = latch;
            runnables = new CopyOnWriteArrayList<>();
        }

        public HomeDetailRequestBuilder addRequest(Runnable request){
            if (request != null){
                runnables.add(request);
                // Only the three known request types receive the latch; other runnables stay in
                // the list but build ignores them.
                if (request instanceof HomeDetailInfoRequest){
                    ((HomeDetailInfoRequest)request).setLatch(this.latch);
                }else if (request instanceof SecondaryHomeDetailRequest){
                    ((SecondaryHomeDetailRequest)request).setLatch(this.latch);
                }else if (request instanceof LocalDeviceListRequest){
                    ((LocalDeviceListRequest)request).setLatch(this.latch);
                }
            }
            return this;
        }

        public HomeDetailRequestBuilder  setTimeout(long ms){
            // Zero or negative values fall back to the default; for example, setTimeout(0) gives
            // 30000 ms.
            this.timeout = ms <=0? DEFAULT_TIMEOUT : ms;
            return this;
        }

        public HomeDetailInfoComposeRequest build(long homeId){
            HomeDetailInfoComposeRequest request = new HomeDetailInfoComposeRequest(
                    this.latch, homeId,this.timeout);
            // If two requests of the same type were added, the later one wins, because each
            // assignment overwrites the field.
            for (Runnable runnable : runnables) {
                if (runnable instanceof HomeDetailInfoRequest){
                    request.setHomeListRequest((HomeDetailInfoRequest) runnable);
                }else if (runnable instanceof SecondaryHomeDetailRequest){
                    request.setSecondaryRequest((SecondaryHomeDetailRequest) runnable);
                }else if (runnable instanceof LocalDeviceListRequest) {
                    request.setLocalDeviceRequest((LocalDeviceListRequest) runnable);
                }
            }
            return request;
        }
    }

    private HomeDetailInfoRequest setHomeListRequest(HomeDetailInfoRequest homeListRequest) {
        this.homeListRequest = homeListRequest;
        return homeListRequest;
    }

    private SecondaryHomeDetailRequest setSecondaryRequest(SecondaryHomeDetailRequest secondaryRequest) {
        this.secondaryRequest = secondaryRequest;
        return secondaryRequest;
    }

    private LocalDeviceListRequest setLocalDeviceRequest(LocalDeviceListRequest localDeviceRequest) {
        this.localDeviceRequest = localDeviceRequest;
        return localDeviceRequest;
    }
}
