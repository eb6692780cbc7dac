/*
 * Dagger factory that asks a HomeModule for the network settings on each get().
 */
package com.renlaro.android.hholove.impl;

import com.renlaro.android.common.network.api.INetworkEnv;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class HomeModule_GetNetworkEnvFactory implements Factory<INetworkEnv> {
  /**
   * The module instance every call delegates to.
   */
  private final HomeModule module;

  public HomeModule_GetNetworkEnvFactory(HomeModule module) {
    this.module = module;
  }

  @Override
  public INetworkEnv get() {
    return getNetworkEnv(module);
  }

  public static HomeModule_GetNetworkEnvFactory create(HomeModule module) {
    return new HomeModule_GetNetworkEnvFactory(module);
  }

  /**
   * Fails fast if the module returns null, since an unset binding would break the network layer.
   */
  public static INetworkEnv getNetworkEnv(HomeModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.getNetworkEnv());
  }
}
