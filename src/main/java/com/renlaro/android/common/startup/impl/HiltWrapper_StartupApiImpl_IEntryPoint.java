/*
 * Hilt entry point for the singleton component that inherits the StartupApiImpl getStartupTasks
 * accessor, with StartupApiImpl as its originating class.
 */
package com.renlaro.android.common.startup.impl;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;

@EntryPoint
@InstallIn(SingletonComponent.class)
@OriginatingElement(topLevelClass = StartupApiImpl.class)
public interface HiltWrapper_StartupApiImpl_IEntryPoint extends StartupApiImpl.IEntryPoint {
}
