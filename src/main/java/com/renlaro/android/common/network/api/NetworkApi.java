/*
 * Gives callers a shared Retrofit without constructing anything themselves: getInstance looks up
 * the Hilt singleton component from the application and returns whichever NetworkApi it binds, and
 * getRetrofit is then called on that object.
 */
package com.renlaro.android.common.network.api;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.Utils;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.android.EntryPointAccessors;
import dagger.hilt.components.SingletonComponent;

import retrofit2.Retrofit;

public abstract class NetworkApi {

    @NonNull
    public abstract Retrofit getRetrofit();

    @EntryPoint
    @InstallIn({
            SingletonComponent.class
    })
    public interface IEntryPoint {

        NetworkApi getNetworkImpl();
    }

    public static NetworkApi getInstance() {
        IEntryPoint entryPoint =
                EntryPointAccessors.fromApplication(Utils.getApp(), IEntryPoint.class);
        return entryPoint.getNetworkImpl();
    }
}
