/*
 * Fetches a home's device list and its secondary data, waits on a shared latch for both, and hands
 * the pair to the cache model for parsing. run starts both requests on the calling worker thread,
 * each guarded so that an exception from one does not stop the other, and then waits up to
 * timeoutMillis. A missing device list is reported on the main thread with the request's own error
 * or a default one. Otherwise saving and parsing run on a single-thread executor. The nested
 * builder gives the latch to each request and links the requests by type.
 */
package com.calverex.sdk.home;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.calverex.sdk.home.bean.ThingListDataBean;
import com.calverex.sdk.home.bean.ThingSecondaryListDataBean;
import com.calverex.smart.android.common.task.ThingExecutor;
import com.calverex.smart.android.common.utils.L;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@SuppressLint("ThingCheckDestroy")
public class HomeDeviceListComposeRequest implements Runnable{

    public static final String TAG = "HomeDeviceListComposeRequest";
    /**
     * Does the saving and parsing; when it is null, a successful fetch delivers nothing.
     */
    public HomeCacheModel composer;
    @NonNull
    public HomeDeviceListRequest listRequest;
    @NonNull
    public SecondaryHomeDetailRequest secondaryRequest;
    public ResultCallback2<Boolean> resultCallback;
    public final long homeId;
    public CountDownLatch latch;
    public final long timeoutMillis;
    /**
     * Main-looper handler, used only to post failures.
     */
    public final Handler mainHandler;

    public HomeDeviceListComposeRequest(@NonNull CountDownLatch latch, long homeId, long timeoutMillis){
        this.latch = latch;
        this.homeId = homeId;
        this.timeoutMillis = timeoutMillis;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mainHandler = new Handler();
        } else {
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    public void setResultCallback(ResultCallback2<Boolean> resultCallback) {
        this.resultCallback = resultCallback;
    }

    public void setComposer(HomeCacheModel composer) {
        this.composer = composer;
    }

    /**
     * Uses a fixed default code and message when the list request stored no error; callers post
     * this only after checking resultCallback.
     */
    private void notifyFailure(HomeDeviceListRequest.ErrorResult error){
        String code = error != null? error.errCode: "10011";
        String msg = error != null? error.errMsg: "get device list failure";
        resultCallback.onFailure(code,msg);
    }

    @Override
    @WorkerThread
    public void run() {
        // 请求设备列表
        try{
            listRequest.run();
        }catch (Exception e){
            L.e(TAG,e.getMessage(),e);
        }

        try{
            secondaryRequest.run();
        }catch (Exception e){
            L.e(TAG,e.getMessage(),e);
        }

        // 等待处理
        try {
            // The await result is only logged. After a timeout both results are still read, and a
            // null device list counts as failure.
            boolean result = latch.await(timeoutMillis, TimeUnit.MILLISECONDS);
            L.i(TAG,"await result: "+result+", continue running...");

            ThingListDataBean listDataBean = listRequest.get();
            ThingSecondaryListDataBean secondaryListDataBean = secondaryRequest.get();

            if (listDataBean == null){
                //请求失败
                if (resultCallback != null){
                    HomeDeviceListRequest.ErrorResult error = listRequest.getError();
                    mainHandler.post(() -> notifyFailure(error));
                }
            }else {
                // Success work is handed to the executor's single-thread path, so this worker
                // thread returns right after scheduling it.
                ThingExecutor.getInstance().executeSingleThread(
                        () -> deliverResult(secondaryListDataBean, listDataBean));
            }
        }catch (InterruptedException e){
            // Interruption is only logged; no callback runs.
            L.e(TAG,e.getMessage(),e);
        }

    }

    private void deliverResult(ThingSecondaryListDataBean secondaryListDataBean, ThingListDataBean listDataBean) {
        if (composer != null) {
            // Secondary data is saved before parsing, and it may be null when that request
            // returned nothing.
            composer.saveSecondaryDataCompat(homeId, secondaryListDataBean);
            composer.parseSecondaryResult(listDataBean, secondaryListDataBean,resultCallback);
        }

    }

    public static class DeviceListRequestBuilder {

        public static final long DEFAULT_TIMEOUT=30*1000L;
        public List<Runnable> runnables;
        public CountDownLatch latch;
        public long timeout = DEFAULT_TIMEOUT;

        public DeviceListRequestBuilder(@NonNull CountDownLatch latch){
            this.latch = latch;
            runnables = new CopyOnWriteArrayList<>();
        }

        public DeviceListRequestBuilder addRequest(Runnable request){
            if (request != null){
                runnables.add(request);
                // Only these two types receive the latch; other runnables stay in the list and
                // build ignores them.
                if (request instanceof HomeDeviceListRequest){
                    ((HomeDeviceListRequest)request).setLatch(this.latch);
                }else if (request instanceof SecondaryHomeDetailRequest){
                    ((SecondaryHomeDetailRequest)request).setLatch(this.latch);
                }
            }
            return this;
        }

        public DeviceListRequestBuilder  setTimeout(long ms){
            // Non-positive values reset to 30000 ms.
            this.timeout = ms <=0? DEFAULT_TIMEOUT : ms;
            return this;
        }

        public HomeDeviceListComposeRequest build(long homeId){
            HomeDeviceListComposeRequest request = new HomeDeviceListComposeRequest(
                    latch, homeId,timeout);
            // A later request of the same type replaces an earlier one.
            for (Runnable runnable : runnables) {
                if (runnable instanceof HomeDeviceListRequest){
                    request.setListRequest((HomeDeviceListRequest) runnable);
                }else if (runnable instanceof SecondaryHomeDetailRequest){
                    request.setSecondaryRequest((SecondaryHomeDetailRequest) runnable);
                }
            }
            return request;
        }

    }

    private HomeDeviceListRequest setListRequest(HomeDeviceListRequest listRequest) {
        this.listRequest = listRequest;
        return listRequest;
    }

    private SecondaryHomeDetailRequest setSecondaryRequest(SecondaryHomeDetailRequest secondaryRequest) {
        this.secondaryRequest = secondaryRequest;
        return secondaryRequest;
    }
}
