/*
 * Hilt entry point on the singleton component that Hilt_HHOLoveApplication.onCreate casts the
 * component to and calls to inject the application.
 */
package com.renlaro.android.hholove;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = HHOLoveApplication.class
)
@GeneratedEntryPoint
@InstallIn(SingletonComponent.class)
public interface HHOLoveApplication_GeneratedInjector {
  void injectHHOLoveApplication(HHOLoveApplication hHOLoveApplication);
}
