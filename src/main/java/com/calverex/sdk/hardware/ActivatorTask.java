/*
 * run() does all the work on the calling thread and blocks it. It makes one BLE send, then a poll
 * loop of cloud calls, each waited on through a latch, with 500 ms sleeps between them. cancel()
 * only sets a flag, which the loop checks and post() checks again on the main thread, so an answer
 * already queued is dropped if the task is cancelled before it runs. Each run ends with at most
 * one listener call: a success, a pause state, or a failure with one of the three error codes.
 */
package com.calverex.sdk.hardware;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.sdk.api.IExtMultiModeActivatorListener;
import com.calverex.smart.sdk.api.IMultiModeActivatorListener;
import com.calverex.smart.sdk.bean.DeviceBean;
import com.calverex.smart.sdk.bean.MultiModeActivatorBean;
import com.calverex.smart.sdk.bean.PauseStateData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * One BLE + Wi-Fi pairing: hands the device the network and token over the BLE link, then asks
 * the cloud until the device has joined with the token or the time is up. The listener is
 * answered on the main thread; a cancelled task answers nothing.
 */
public class ActivatorTask implements Runnable {
    public static final int ERROR_DEVICE_NOT_FOUND = 1001;
    public static final int ERROR_CONFIG_FAILED = 1002;
    public static final int ERROR_TIMEOUT = 1003;
    private static final String TAG = "Act_ActivatorTask";
    private static final long POLL_INTERVAL_MS = 500L;

    private final String taskId;
    private final MultiModeActivatorBean bean;
    private final IMultiModeActivatorListener listener;
    private final ConfigBusiness business = new ConfigBusiness();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * This is volatile so that the polling thread and the main thread both see a cancel() made
     * from another thread.
     */
    private volatile boolean cancelled;

    public ActivatorTask(String taskId, MultiModeActivatorBean bean, IMultiModeActivatorListener listener) {
        this.taskId = taskId;
        this.bean = bean;
        this.listener = listener;
    }

    public String getTaskId() {
        return taskId;
    }

    public MultiModeActivatorBean getBean() {
        return bean;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        // Uses the scanned address and falls back to the MAC when the address is null or empty.
        String address = TextUtils.isEmpty(bean.address) ? bean.mac : bean.address;
        IBleConfigLink link = BleConfigLinks.getLink();
        int[] answer;
        try {
            // A missing link or an empty address is raised as the same IOException as a failed
            // send, so both end as ERROR_DEVICE_NOT_FOUND.
            if (link == null || TextUtils.isEmpty(address)) {
                throw new IOException("no link to " + address);
            }
            answer = link.sendConfig(address, bean.ssid, bean.pwd, bean.token);
        } catch (IOException e) {
            L.e(TAG, "send config failed: " + e.getMessage());
            fail(ERROR_DEVICE_NOT_FOUND, "device not found: " + address);
            return;
        }
        // Only the answer {2, 0} goes on to polling; for example, {1, 3} means the device stopped
        // at stage 1 with status 3. The array must hold at least two values.
        if (answer[0] != 2 || answer[1] != 0) {
            L.e(TAG, "device stopped at stage " + answer[0] + " status " + answer[1]);
            // Listeners of the extended type get the stage and status as a pause state instead of
            // a failure.
            if (listener instanceof IExtMultiModeActivatorListener) {
                PauseStateData pause = new PauseStateData(answer[0], answer[1], bean.uuid);
                post(() -> ((IExtMultiModeActivatorListener) listener).onActivatorStatePauseCallback(pause));
            } else {
                fail(ERROR_CONFIG_FAILED, "device stopped at stage " + answer[0] + " status " + answer[1]);
            }
            return;
        }
        // bean.timeout is counted in milliseconds, as the latch wait below also reads it; for
        // example, 60000 allows one minute of polling.
        long deadline = System.currentTimeMillis() + bean.timeout;
        // A cancelled task leaves the loop and still reaches fail below, but post drops that
        // answer.
        while (!cancelled && System.currentTimeMillis() < deadline) {
            DeviceBean device = joinedDevice();
            if (device != null) {
                L.i(TAG, "device joined: " + device.getDevId());
                post(() -> listener.onSuccess(device));
                return;
            }
            try {
                Thread.sleep(POLL_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
        fail(ERROR_TIMEOUT, "device did not join the cloud in time");
    }

    /**
     * The device of this pairing among those that joined with the token, or null.
     */
    private DeviceBean joinedDevice() {
        AtomicReference<List<DeviceBean>> joined = new AtomicReference<>(new ArrayList<>());
        CountDownLatch latch = new CountDownLatch(1);
        business.requestDevicesByToken(bean.token, new Business.ResultListener<ArrayList<DeviceBean>>() {
            @Override
            public void onFailure(BusinessResponse response, ArrayList<DeviceBean> result, String apiName) {
                L.e(TAG, "devices by token: " + response.getErrorCode() + " " + response.getErrorMsg());
                latch.countDown();
            }

            @Override
            public void onSuccess(BusinessResponse response, ArrayList<DeviceBean> result, String apiName) {
                joined.set(result);
                latch.countDown();
            }
        });
        try {
            // The wait can last the whole pairing timeout, so one slow call can use up most of the
            // deadline. If the wait runs out, joined still holds the empty list and this poll
            // counts as not joined.
            latch.await(bean.timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, so the next sleep in run() throws at once and ends the
            // task.
            Thread.currentThread().interrupt();
        }
        for (DeviceBean device : joined.get()) {
            // When the bean has no uuid, the first device that joined with the token is taken.
            if (TextUtils.isEmpty(bean.uuid) || bean.uuid.equals(device.getUuid())) {
                return device;
            }
        }
        return null;
    }

    private void fail(int code, String message) {
        post(() -> listener.onFailure(code, message, null));
    }

    /**
     * Every listener call goes through here so it runs on the main thread. Cancel is checked again
     * at that point because it may come between posting and running.
     */
    private void post(Runnable answer) {
        mainHandler.post(() -> {
            if (!cancelled) {
                answer.run();
            }
        });
    }
}
