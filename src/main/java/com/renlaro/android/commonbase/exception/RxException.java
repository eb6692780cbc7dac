/*
 * A runtime exception that carries an optional code and msg alongside the standard message and
 * cause. The setters return this, so they can be chained after any constructor. getMessage appends
 * both fields to the base message.
 */
package com.renlaro.android.commonbase.exception;

public class RxException extends RuntimeException {
    private String mCode;
    private String mMsg;

    public String getCode() {
        return mCode;
    }

    @Override
    public String getMessage() {
        // Unset parts print as null: new RxException("x") gives "x code: null msg: null", and the
        // no-argument constructor gives "null code: null msg: null".
        return super.getMessage() + " code: " + mCode + " msg: " + mMsg;
    }

    public String getMsg() {
        return mMsg;
    }


    public RxException setCode(String code) {
        mCode = code;
        return this;
    }

    public RxException setMsg(String msg) {
        mMsg = msg;
        return this;
    }

    public RxException() {
    }

    public RxException(String message) {
        super(message);
    }

    /**
     * The only constructor that sets the code; msg stays null until setMsg is called.
     */
    public RxException(String code, String message) {
        super(message);
        mCode = code;
    }

    public RxException(String message, Throwable cause) {
        super(message, cause);
    }

    public RxException(Throwable cause) {
        super(cause);
    }
}
