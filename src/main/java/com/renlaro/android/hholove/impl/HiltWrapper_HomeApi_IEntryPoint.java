/*
 * Hilt entry point, installed in the singleton component, that exposes the bound home facade to
 * HomeApi.getInstance.
 */
package com.renlaro.android.hholove.impl;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;

@EntryPoint
@InstallIn(SingletonComponent.class)
@OriginatingElement(topLevelClass = HomeApi.class)
public interface HiltWrapper_HomeApi_IEntryPoint extends HomeApi.IEntryPoint {
}
