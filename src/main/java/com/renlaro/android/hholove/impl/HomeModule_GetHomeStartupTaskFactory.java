/*
 * Dagger factory that builds the home startup task from a HomeModule and the network settings that
 * its provider supplies.
 */
package com.renlaro.android.hholove.impl;

import com.renlaro.android.common.network.api.INetworkEnv;
import com.renlaro.android.common.startup.api.IStartupTask;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class HomeModule_GetHomeStartupTaskFactory implements Factory<IStartupTask> {
  private final HomeModule module;

  /**
   * The settings are resolved on each get(), not when the factory is created.
   */
  private final Provider<INetworkEnv> networkEnvProvider;

  public HomeModule_GetHomeStartupTaskFactory(HomeModule module,
      Provider<INetworkEnv> networkEnvProvider) {
    this.module = module;
    this.networkEnvProvider = networkEnvProvider;
  }

  @Override
  public IStartupTask get() {
    // Each call pulls a fresh INetworkEnv, which with the module above is a new object.
    return getHomeStartupTask(module, networkEnvProvider.get());
  }

  public static HomeModule_GetHomeStartupTaskFactory create(HomeModule module,
      Provider<INetworkEnv> networkEnvProvider) {
    return new HomeModule_GetHomeStartupTaskFactory(module, networkEnvProvider);
  }

  public static IStartupTask getHomeStartupTask(HomeModule instance, INetworkEnv networkEnv) {
    // Dagger's check throws if the module method returns null, so a null task never enters the
    // startup set.
    return Preconditions.checkNotNullFromProvides(instance.getHomeStartupTask(networkEnv));
  }
}
