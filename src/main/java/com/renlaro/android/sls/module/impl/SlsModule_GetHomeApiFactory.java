/*
 * Dagger factory for the SlsApi binding. get delegates to the static getHomeApi, which calls the
 * module method and rejects a null result. The factory caches nothing itself: each get builds a
 * new SlsApiImpl, and the singleton scope recorded in ScopeMetadata is enforced by the component.
 */
package com.renlaro.android.sls.module.impl;

import com.renlaro.android.sls.module.api.SlsApi;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class SlsModule_GetHomeApiFactory implements Factory<SlsApi> {
  private final SlsModule module;

  public SlsModule_GetHomeApiFactory(SlsModule module) {
    this.module = module;
  }

  @Override
  public SlsApi get() {
    return getHomeApi(module);
  }

  public static SlsModule_GetHomeApiFactory create(SlsModule module) {
    return new SlsModule_GetHomeApiFactory(module);
  }

  public static SlsApi getHomeApi(SlsModule instance) {
    SlsApi homeApi = instance.getHomeApi();
    if (homeApi == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return homeApi;
  }
}
