/*
 * Installs SlsModule.IEntryPoint into Hilt's singleton component, letting SlsApiImpl fetch the
 * SlsConfig binding from the application.
 */
package com.renlaro.android.sls.module.impl;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;

@EntryPoint
@InstallIn(SingletonComponent.class)
@OriginatingElement(
    topLevelClass = SlsModule.class
)
public interface HiltWrapper_SlsModule_IEntryPoint extends SlsModule.IEntryPoint {
}
