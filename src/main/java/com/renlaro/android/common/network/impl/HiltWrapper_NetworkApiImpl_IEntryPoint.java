/*
 * Hilt entry point for the singleton component that inherits the NetworkApiImpl getNetworkEnv
 * accessor, with NetworkApiImpl as its originating class.
 */
package com.renlaro.android.common.network.impl;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;

@EntryPoint
@InstallIn(SingletonComponent.class)
@OriginatingElement(topLevelClass = NetworkApiImpl.class)
public interface HiltWrapper_NetworkApiImpl_IEntryPoint extends NetworkApiImpl.IEntryPoint {
}
