/*
 * Registers the login repository's entry point in the application-wide Hilt component, so the set
 * of login processors can be pulled from it at runtime.
 */
package com.renlaro.android.hholove.impl.repository;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;

@EntryPoint
@InstallIn(SingletonComponent.class)
@OriginatingElement(topLevelClass = LoginRepository.class)
public interface HiltWrapper_LoginRepository_IEntryPoint extends LoginRepository.IEntryPoint { }
