package com.renlaro.android.hholove.bridge.core;

/**
 * The answer to one bridge call: a module replies once, with a value or with an error code and
 * message.
 */
public interface IHybridResult {

    void success(Object result);

    /**
     * Flutter receives this error with null details.
     */
    void error(String code, String message);
}
