/*
 * A generic interface with two type parameters and no methods.
 */
package com.renlaro.android.commonbase.callback;

public interface BiConsumer<T, U> {
}
