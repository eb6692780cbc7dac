/*
 * A generic interface with one type parameter and no methods.
 */
package com.renlaro.android.commonbase.callback;

public interface Consumer<T> {
}
