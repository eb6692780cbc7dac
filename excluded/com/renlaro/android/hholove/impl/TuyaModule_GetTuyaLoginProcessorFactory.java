package com.renlaro.android.hholove.impl;

import com.renlaro.android.common.login.api.ILoginProcessor;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * Dagger factory: provide() returns the module's login processor; the module must be non-null.
 */
@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class TuyaModule_GetTuyaLoginProcessorFactory implements Factory {

  @Override
  public final Object get() {
    return provide(null);
  }

  public static ILoginProcessor provide(TuyaModule module) {
    return module.getTuyaLoginProcessor();
  }
}
