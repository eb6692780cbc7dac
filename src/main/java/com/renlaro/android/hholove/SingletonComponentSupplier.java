package com.renlaro.android.hholove;

import dagger.hilt.android.internal.managers.ComponentSupplier;

/**
 * Each get() builds a separate graph with its own singletons, so the caller must build once and
 * keep the result.
 */
class SingletonComponentSupplier implements ComponentSupplier {
  public SingletonComponentSupplier() {
  }

  /**
   * The application's component manager calls this to build SingletonC, the root of the graph.
   */
  @Override
  public final Object get() {
    // build() creates each module that was not supplied
    return DaggerHHOLoveApplication_HiltComponents_SingletonC.builder().build();
  }
}
