/*
 * A Hilt module in the singleton component. It binds SlsApi to one SlsApiImpl and declares the
 * entry point through which SlsApiImpl reads the @Named SlsConfig binding.
 */
package com.renlaro.android.sls.module.impl;

import com.renlaro.android.sls.module.api.SlsApi;
import com.renlaro.android.sls.module.api.SlsConfig;

import dagger.Module;
import dagger.Provides;
import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;

import javax.inject.Named;
import javax.inject.Singleton;

@Module
@InstallIn(SingletonComponent.class)
public class SlsModule {

    @EntryPoint
    @InstallIn(SingletonComponent.class)
    public interface IEntryPoint {
        @Named
        SlsConfig getSlsConfig();
    }

    @Provides
    @Singleton
    public SlsApi getHomeApi() {
        // Because of @Singleton, this constructor, and with it the producer client setup, runs
        // once per component.
        return new SlsApiImpl();
    }

}
