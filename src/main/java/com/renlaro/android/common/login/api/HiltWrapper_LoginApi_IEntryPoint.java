package com.renlaro.android.common.login.api;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;

/**
 * Hilt marker that installs LoginApi.IEntryPoint into the singleton component so
 * EntryPointAccessors can resolve it.
 */
@EntryPoint
@InstallIn(SingletonComponent.class)
@OriginatingElement(topLevelClass = LoginApi.class)
public interface HiltWrapper_LoginApi_IEntryPoint extends LoginApi.IEntryPoint {
}
