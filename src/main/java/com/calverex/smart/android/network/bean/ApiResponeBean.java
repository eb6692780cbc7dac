package com.calverex.smart.android.network.bean;

/**
 * The answer to one call of a batch: which API it answers, whether it succeeded, its result as
 * JSON text, the error and the server time.
 */
public class ApiResponeBean {
    /**
     * Public fields and accessors reach the same values.
     */
    public String api;
    public boolean success;
    /**
     * result is JSON text here, unlike BusinessResponse, whose result is an object.
     */
    public String result;
    public String errorCode;
    public String errorMsg;
    /**
     * Server time; 0 unless set.
     */
    public long t;

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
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
}
