/*
 * Hilt entry point for the singleton component that inherits the NetworkApi getNetworkImpl
 * accessor, with NetworkApi as its originating class.
 */
package com.renlaro.android.common.network.api;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;

@EntryPoint
@InstallIn(SingletonComponent.class)
@OriginatingElement(topLevelClass = NetworkApi.class)
public interface HiltWrapper_NetworkApi_IEntryPoint extends NetworkApi.IEntryPoint {
}
