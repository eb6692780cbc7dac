/*
 * Gives callers without injection the home facade that Hilt binds, through an application-level
 * entry point.
 */
package com.renlaro.android.hholove.impl;

import com.blankj.utilcode.util.Utils;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.android.EntryPointAccessors;
import dagger.hilt.components.SingletonComponent;

/**
 * The home facade; callers obtain the bound implementation through getInstance.
 */
public abstract class HomeApi {

    @EntryPoint
    @InstallIn(SingletonComponent.class)
    public interface IEntryPoint {
        HomeApi getHomeImpl();
    }

    public static HomeApi getInstance() {
        // Looks up the entry point on each call and returns whatever the singleton component binds
        // for HomeApi.
        return EntryPointAccessors.fromApplication(Utils.getApp(), IEntryPoint.class).getHomeImpl();
    }

    public abstract IHomeModel getHomeModel();
}
