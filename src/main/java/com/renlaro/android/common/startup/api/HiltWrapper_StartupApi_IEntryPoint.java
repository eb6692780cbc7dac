/*
 * Hilt entry point for the singleton component that inherits the StartupApi getStartupImpl
 * accessor, with StartupApi as its originating class.
 */
package com.renlaro.android.common.startup.api;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;

@EntryPoint
@InstallIn(SingletonComponent.class)
@OriginatingElement(topLevelClass = StartupApi.class)
public interface HiltWrapper_StartupApi_IEntryPoint extends StartupApi.IEntryPoint {
}
