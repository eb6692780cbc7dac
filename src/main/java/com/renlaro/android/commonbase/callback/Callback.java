/*
 * A generic interface that only inherits SimpleCallback and adds no methods.
 */
package com.renlaro.android.commonbase.callback;

public interface Callback<T> extends SimpleCallback<T> {
}
