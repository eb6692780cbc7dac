package com.renlaro.android.hholove.impl

import com.renlaro.android.common.login.api.ILoginProcessor
import com.renlaro.android.common.startup.api.IStartupTask
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.multibindings.IntoSet

/**
 * Hilt module installed in the singleton component: the device SDK's login processor and startup
 * task.
 */
@Module
@InstallIn(SingletonComponent::class)
class TuyaModule {
    @Provides
    @IntoSet
    fun getTuyaLoginProcessor(): ILoginProcessor = TuyaLoginProcessor()

    @Provides
    @IntoSet
    fun getTuyaStartupTask(): IStartupTask = TuyaStartupTask()
}
