/*
 * Dagger-generated factory that keeps one module and returns an IStartupTask from that module on
 * every get(). It holds no task itself, so reuse across calls depends on the module's method. The
 * static create and getter serve generated code with or without an instance.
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
public final class TuyaModule_GetTuyaStartupTaskFactory implements Factory<IStartupTask> {
  /**
   * Kept as passed in; a null module fails when get() runs, not at construction.
   */
  private final TuyaModule module;

  public TuyaModule_GetTuyaStartupTaskFactory(TuyaModule module) {
    this.module = module;
  }

  @Override
  public final IStartupTask get() {
    return getTuyaStartupTask(module);
  }

  public static TuyaModule_GetTuyaStartupTaskFactory create(TuyaModule module) {
    return new TuyaModule_GetTuyaStartupTaskFactory(module);
  }

  /**
   * Static form that get() delegates to.
   */
  public static IStartupTask getTuyaStartupTask(TuyaModule module) {
    return module.getTuyaStartupTask();
  }
}
