/*
 * Raw Dagger factory for the startup module; its get method throws instead of returning an object.
 */
package com.renlaro.android.common.startup.impl;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class StartupModule_GetStartupApiFactory implements Factory {
  @Override
  public final Object get() {
    throw null;
  }
}
