/*
 * Dagger-generated factory that holds one module and produces an ILoginProcessor on each get() by
 * calling that module again. The factory stores no processor, so reuse across calls depends on the
 * module's method. The static helpers let generated code use it with or without a factory
 * instance.
 */
package com.renlaro.android.hholove.impl;

import com.renlaro.android.common.login.api.ILoginProcessor;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * Dagger factory: get() returns the module's login processor; the module must be non-null.
 */
@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class TuyaModule_GetTuyaLoginProcessorFactory implements Factory<ILoginProcessor> {
  /**
   * Stored as given; a null module fails only once get() is called.
   */
  private final TuyaModule module;

  public TuyaModule_GetTuyaLoginProcessorFactory(TuyaModule module) {
    this.module = module;
  }

  @Override
  public final ILoginProcessor get() {
    return getTuyaLoginProcessor(module);
  }

  public static TuyaModule_GetTuyaLoginProcessorFactory create(TuyaModule module) {
    return new TuyaModule_GetTuyaLoginProcessorFactory(module);
  }

  /**
   * Static form used by get(); also usable without creating a factory.
   */
  public static ILoginProcessor getTuyaLoginProcessor(TuyaModule module) {
    return module.getTuyaLoginProcessor();
  }
}
