/*
 * Installs SlsApi.IEntryPoint into Hilt's singleton component, so SlsApi.get can resolve it from
 * the application.
 */
package com.renlaro.android.sls.module.api;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;

@EntryPoint
@InstallIn(SingletonComponent.class)
@OriginatingElement(
    topLevelClass = SlsApi.class
)
public interface HiltWrapper_SlsApi_IEntryPoint extends SlsApi.IEntryPoint {
}
