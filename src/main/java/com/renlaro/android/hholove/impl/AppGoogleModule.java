package com.renlaro.android.hholove.impl;

import com.google.firebase.messaging.FirebaseMessaging;
import com.renlaro.android.common.startup.api.IStartupTask;
import com.renlaro.android.hholove.impl.fcm.HHOITokenReporter;
import com.renlaro.android.hholove.impl.util.AppVersionUtils;

import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;
import dagger.multibindings.IntoSet;

/**
 * Hilt module of the Google (FCM) push channel: its startup task hands the FCM token to the token
 * reporter, which registers it with the backend and the device cloud.
 */
@Module
@InstallIn(SingletonComponent.class)
public class AppGoogleModule {

    @Provides
    @IntoSet
    public IStartupTask getGoogleStartupTask() {
        // Only a successful token fetch is reported; a failed fetch reports nothing.
        return app -> FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> {
            // Reuses the reporter that initEmasPush set. Otherwise a new reporter is made for this
            // token and not kept.
            HHOITokenReporter reporter = HHOITokenReporter.instance != null ? HHOITokenReporter.instance : new HHOITokenReporter();
            reporter.reportToken(app, "fcm", AppVersionUtils.getAppVersion(), token);
        });
    }
}
