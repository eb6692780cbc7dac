/*
 * Runs cloud calls on a shared daemon thread pool. Send serialises the post data to JSON and
 * passes it to the transport from ThingSmartNetWork, together with the API name, the version and,
 * for session-bound calls, the stored session id. It then reads the answer envelope into a
 * BusinessResponse. A parser chosen by the public method turns the result into the caller's type,
 * and deliver posts onSuccess or onFailure to the main looper. The session id and log switch are
 * static and shared by all instances. The destroyed flag belongs to one instance and is checked on
 * the main thread just before the listener runs.
 */
package com.calverex.smart.android.network;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.calverex.smart.android.network.http.BusinessResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends cloud calls through the transport off the main thread, parses the result into the type
 * the caller asks for and answers the listener on the main thread. After onDestroy no answer is
 * delivered.
 */
public class Business {
    private static final String TAG = "Business";
    public static final String ERROR_NETWORK = "NETWORK_ERROR";
    public static final String ERROR_PARSE = "PARSE_ERROR";
    /**
     * A cached pool gives each request a free or new thread, so calls run in parallel and their
     * answers can reach listeners in any order.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "thing-business");
        thread.setDaemon(true);
        return thread;
    });
    private static volatile boolean logEnabled;
    /**
     * Read when a call is actually sent, not when it is queued, so setSessionId also affects
     * queued calls that have not started yet.
     */
    private static volatile String sessionId;

    /**
     * Volatile so that a set made on any thread is seen by the check on the main thread.
     */
    private volatile boolean destroyed;

    public interface ResultListener<T> {
        void onFailure(BusinessResponse businessResponse, T result, String apiName);

        void onSuccess(BusinessResponse businessResponse, T result, String apiName);
    }

    private interface ResultParser<T> {
        T parse(Object raw);
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    /**
     * The session the signed-in user holds; calls that require a session send it.
     */
    public static void setSessionId(String sid) {
        sessionId = sid;
    }

    public <T> void asyncRequest(ThingApiParams apiParams, Class<T> clazz, ResultListener<T> listener) {
        // A null result gives a null value; otherwise fastjson's TypeUtils.cast converts it, for
        // example a JSON object into a bean, or true into Boolean.
        send(apiParams, raw -> raw == null ? null : TypeUtils.cast(raw, clazz, ParserConfig.getGlobalInstance()), listener);
    }

    public <T> void asyncArrayList(ThingApiParams apiParams, Class<T> clazz, ResultListener<ArrayList<T>> listener) {
        // A null result gives an empty list, never null. Text is parsed as it is, and anything
        // else is first written back to JSON text; for example, a JSONArray of two objects becomes
        // a list of two T.
        send(apiParams, raw -> {
            if (raw == null) {
                return new ArrayList<>();
            }
            String text = raw instanceof String ? (String) raw : JSON.toJSONString(raw);
            List<T> list = JSON.parseArray(text, clazz);
            return list == null ? new ArrayList<>() : new ArrayList<>(list);
        }, listener);
    }

    /**
     * The result arrives as the raw JSON object.
     */
    public void asyncRequest(ThingApiParams apiParams, ResultListener<JSONObject> listener) {
        asyncRequest(apiParams, JSONObject.class, listener);
    }

    public void asyncRequestBoolean(ThingApiParams apiParams, ResultListener<Boolean> listener) {
        asyncRequest(apiParams, Boolean.class, listener);
    }

    /**
     * Cancels nothing: calls in flight, or sent later, still reach the transport, and only their
     * listener calls are dropped.
     */
    public void onDestroy() {
        destroyed = true;
    }

    private <T> void send(ThingApiParams apiParams, ResultParser<T> parser, ResultListener<T> listener) {
        EXECUTOR.execute(() -> {
            BusinessResponse response = new BusinessResponse();
            // Name and request time are set before any step that can fail, so a failure response
            // carries them too.
            response.setApiName(apiParams.getApiName());
            response.setApiRequestTime(System.currentTimeMillis());
            T value = null;
            try {
                ICloudTransport transport = ThingSmartNetWork.getTransport();
                // A missing transport is handled as a network error, the same as an IOException
                // from the transport itself.
                if (transport == null) {
                    throw new java.io.IOException("no cloud transport");
                }
                String postData = JSON.toJSONString(apiParams.getPostData());
                if (logEnabled) {
                    Log.d(TAG, "request " + apiParams.getApiName() + " " + apiParams.getApiVersion() + " " + postData);
                }
                // Session-bound calls send the current session id, which is still null if none was
                // set; other calls send null.
                String answer = transport.request(apiParams.getApiName(), apiParams.getApiVersion(), postData,
                        apiParams.isSessionRequire() ? sessionId : null);
                response.setApiResopnseTime(System.currentTimeMillis());
                if (logEnabled) {
                    Log.d(TAG, "response " + apiParams.getApiName() + " " + answer);
                }
                // An answer that is not valid JSON throws a RuntimeException, which is caught
                // below as a parse error.
                JSONObject envelope = JSON.parseObject(answer);
                // getBooleanValue reads a missing success as false, so an envelope without it is
                // delivered as a failure.
                response.setSuccess(envelope.getBooleanValue("success"));
                response.setResult(envelope.get("result"));
                response.setErrorCode(envelope.getString("errorCode"));
                response.setErrorMsg(envelope.getString("errorMsg"));
                response.setT(envelope.getLongValue("t"));
                // The parser runs only on success. On failure the listener gets a null value, but
                // the raw result stays in the response.
                if (response.isSuccess()) {
                    value = parser.parse(response.getResult());
                }
            } catch (java.io.IOException e) {
                // Errors are reported, not thrown: the response gets the fixed code and the
                // exception text and is still delivered below.
                response.setSuccess(false);
                response.setErrorCode(ERROR_NETWORK);
                response.setErrorMsg(e.getMessage());
            } catch (RuntimeException e) {
                Log.e(TAG, "parse " + apiParams.getApiName(), e);
                response.setSuccess(false);
                response.setErrorCode(ERROR_PARSE);
                response.setErrorMsg(e.getMessage());
            }
            // Reached on every path, so each call ends in exactly one listener call unless the
            // listener is null or the instance is destroyed by then.
            deliver(response, value, listener);
        });
    }

    private <T> void deliver(BusinessResponse response, T value, ResultListener<T> listener) {
        if (listener == null) {
            return;
        }
        // A new Handler on the main looper for each answer, so listener methods always run on the
        // main thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            // Checked when the post runs, so an onDestroy made after the answer arrived, but
            // before the post ran, still drops it.
            if (destroyed) {
                return;
            }
            if (response.isSuccess()) {
                listener.onSuccess(response, value, response.getApiName());
            } else {
                listener.onFailure(response, value, response.getApiName());
            }
        });
    }
}
