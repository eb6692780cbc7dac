/*
 * Raw Dagger factory for the network module; its get method throws instead of returning an object.
 */
package com.renlaro.android.common.network.impl;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class NetworkModule_GetNetworkApiFactory implements Factory {
  @Override
  public final Object get() {
    throw null;
  }
}
