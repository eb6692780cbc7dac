/*
 * Dagger factory that gets the Google push startup task from an AppGoogleModule instance.
 */
package com.renlaro.android.hholove.impl;

import com.renlaro.android.common.startup.api.IStartupTask;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * Dagger factory: get() returns the module's startup task; the module must be non-null.
 */
@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class AppGoogleModule_GetGoogleStartupTaskFactory implements Factory<IStartupTask> {
  /**
   * The module it was created with; every get() call asks it again.
   */
  private final AppGoogleModule module;

  public AppGoogleModule_GetGoogleStartupTaskFactory(AppGoogleModule module) {
    this.module = module;
  }

  @Override
  public final IStartupTask get() {
    // Each call builds a new task, because the module method returns a new lambda every time.
    return getGoogleStartupTask(module);
  }

  public static AppGoogleModule_GetGoogleStartupTaskFactory create(AppGoogleModule module) {
    return new AppGoogleModule_GetGoogleStartupTaskFactory(module);
  }

  /**
   * The static form, for generated code that holds the module directly.
   */
  public static IStartupTask getGoogleStartupTask(AppGoogleModule module) {
    return module.getGoogleStartupTask();
  }
}
