/*
 * Hilt module installed in the singleton component; it declares no bindings here.
 */
package com.renlaro.android.common.startup.impl;

import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;

@dagger.Module
@InstallIn(SingletonComponent.class)
public class StartupModule {
}
