/*
 * Dagger factory that asks a HomeModule for the log service settings on each get().
 */
package com.renlaro.android.hholove.impl;

import com.renlaro.android.sls.module.api.SlsConfig;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class HomeModule_GetSlsConfigFactory implements Factory<SlsConfig> {
  /**
   * The module instance every call delegates to.
   */
  private final HomeModule module;

  public HomeModule_GetSlsConfigFactory(HomeModule module) {
    this.module = module;
  }

  @Override
  public SlsConfig get() {
    return getSlsConfig(module);
  }

  public static HomeModule_GetSlsConfigFactory create(HomeModule module) {
    return new HomeModule_GetSlsConfigFactory(module);
  }

  public static SlsConfig getSlsConfig(HomeModule instance) {
    // Throws if the module returns null instead of handing a null config to the log service.
    return Preconditions.checkNotNullFromProvides(instance.getSlsConfig());
  }
}
