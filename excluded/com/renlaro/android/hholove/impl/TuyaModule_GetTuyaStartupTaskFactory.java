package com.renlaro.android.hholove.impl;

import com.renlaro.android.common.startup.api.IStartupTask;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * Dagger factory: provide() returns the module's startup task; the module must be non-null.
 */
@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class TuyaModule_GetTuyaStartupTaskFactory implements Factory {

  @Override
  public final Object get() {
    return provide(null);
  }

  public static IStartupTask provide(TuyaModule module) {
    return module.getTuyaStartupTask();
  }
}
