package com.renlaro.android.common.login.api;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.Utils;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.android.EntryPointAccessors;
import dagger.hilt.components.SingletonComponent;

import io.reactivex.rxjava3.core.Observable;

/**
 * Login facade; callers obtain the bound implementation through getInstance rather than by
 * injection.
 */
public abstract class LoginApi {

    /**
     * Installed in the singleton component, so the implementation it hands out is the one bound
     * there.
     */
    @EntryPoint
    @InstallIn({
            SingletonComponent.class
    })
    public interface IEntryPoint {

        LoginApi getLoginImpl();
    }

    /**
     * Resolves from the application's singleton component, so the Hilt application must already be
     * created.
     */
    public static LoginApi getInstance() {
        // Each call looks the entry point up again; nothing is cached in this class.
        IEntryPoint entryPoint =
                EntryPointAccessors.fromApplication(Utils.getApp(), IEntryPoint.class);
        // Throws if the application has no Hilt singleton component yet, so do not call this
        // before the application is created.
        return entryPoint.getLoginImpl();
    }

    public abstract String getUid();

    public abstract IUserProfileModel getUserProfile();

    public abstract boolean isLoggedIn();

    public abstract Observable<WechatLoginResult> loginWithWechat();

    public abstract void registerWechat();

    public abstract void unregisterWechat();

    public abstract Observable<IUserProfileModel> notifyLogin(@NonNull IUserProfileModel profileModel);

    public abstract Observable<IUserProfileModel> logout();

    public abstract Observable<Boolean> removeUser();
}
