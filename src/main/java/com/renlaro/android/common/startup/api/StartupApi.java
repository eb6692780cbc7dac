/*
 * Gives access to the startup task runner: getInstance fetches whichever StartupApi the Hilt
 * singleton component binds, and start is then called with the Application to run the tasks.
 */
package com.renlaro.android.common.startup.api;

import android.app.Application;

import com.blankj.utilcode.util.Utils;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.android.EntryPointAccessors;
import dagger.hilt.components.SingletonComponent;

/**
 * 启动项管理器
 */
public abstract class StartupApi {

    @EntryPoint
    @InstallIn({
            SingletonComponent.class
    })
    public interface IEntryPoint {

        StartupApi getStartupImpl();
    }

    public static StartupApi getInstance() {
        IEntryPoint entryPoint =
                EntryPointAccessors.fromApplication(Utils.getApp(), IEntryPoint.class);
        return entryPoint.getStartupImpl();
    }

    public abstract void start(final Application app);
}
