/*
 * Hilt base for the application. It owns an ApplicationComponentManager that builds the singleton
 * component from SingletonComponentSupplier when first asked. Its onCreate injects the application
 * through that component before Application.onCreate runs.
 */
package com.renlaro.android.hholove;

import android.app.Application;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

abstract class Hilt_HHOLoveApplication extends Application implements GeneratedComponentManagerHolder {
  public final ApplicationComponentManager componentManager =
      new ApplicationComponentManager(new SingletonComponentSupplier());
  public boolean injected = false;

  public Hilt_HHOLoveApplication() {

  }

  @Override
  public final Object generatedComponent() {
    return componentManager.generatedComponent();
  }

  @Override
  public final GeneratedComponentManager componentManager() {
    return (GeneratedComponentManager) componentManager;
  }

  @CallSuper
  @Override
  public void onCreate() {
    // The flag keeps a repeated onCreate call from injecting twice.
    if (!injected) {
      injected = true;
      Object unsafeApplication = UnsafeCasts.unsafeCast(this);
      ((HHOLoveApplication_GeneratedInjector) generatedComponent())
          .injectHHOLoveApplication((HHOLoveApplication) unsafeApplication);
    }
    super.onCreate();
  }
}
