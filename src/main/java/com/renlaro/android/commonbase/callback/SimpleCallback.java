package com.renlaro.android.commonbase.callback;

/**
 * A generic interface with one type parameter and no methods.
 */
public interface SimpleCallback<T> {
}
