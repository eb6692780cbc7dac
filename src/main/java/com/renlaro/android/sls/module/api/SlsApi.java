/*
 * Abstract logging facade. Callers use get to fetch the implementation bound in the singleton
 * component through a Hilt entry point, then call sendLog with up to five fields and an optional
 * Bundle.
 */
package com.renlaro.android.sls.module.api;

import android.os.Bundle;

import com.blankj.utilcode.util.Utils;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.android.EntryPointAccessors;
import dagger.hilt.components.SingletonComponent;

public abstract class SlsApi {
    @EntryPoint
    @InstallIn(SingletonComponent.class)
    public interface IEntryPoint {
        SlsApi getSlsApiImpl();
    }

    /**
     * The entry point is looked up on every call, but the binding is singleton-scoped, so the same
     * instance comes back.
     */
    public static SlsApi get() {
        return EntryPointAccessors.fromApplication(Utils.getApp(), IEntryPoint.class).getSlsApiImpl();
    }

    public abstract int sendLog(String arg1, String arg2, String arg3, String arg4, String arg5, Bundle args);
}
