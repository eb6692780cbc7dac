/*
 * Mutable holder that Business fills on a worker thread and hands to the listener on the main
 * thread. It carries the envelope fields from the cloud answer plus the API name and phone-side
 * timing. Fields never set keep their defaults, for example success false and t 0.
 */
package com.calverex.smart.android.network.http;

/**
 * The cloud's answer envelope: success, the result, an error code and message, and the server
 * time t; the request and response times are measured on the phone.
 */
public class BusinessResponse {
    private boolean success;
    /**
     * The raw result as parsed from the envelope; it is kept even when the call failed, and its
     * type follows the JSON value.
     */
    private Object result;
    private String errorCode;
    private String errorMsg;
    private long t;
    private String apiName;
    private long apiRequestTime;
    /**
     * Set only once an answer has arrived, so it stays 0 after a network error. Its difference
     * from apiRequestTime is the round trip; for example, 1500 and 1740 give 240 ms.
     */
    private long apiResopnseTime;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public long getT() {
        return t;
    }

    public void setT(long t) {
        this.t = t;
    }

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public long getApiRequestTime() {
        return apiRequestTime;
    }

    public void setApiRequestTime(long apiRequestTime) {
        this.apiRequestTime = apiRequestTime;
    }

    public long getApiResopnseTime() {
        return apiResopnseTime;
    }

    public void setApiResopnseTime(long apiResopnseTime) {
        this.apiResopnseTime = apiResopnseTime;
    }
}
