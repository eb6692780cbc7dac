/*
 * Runs app-start initialisation in a fixed order on the caller's thread. First comes crash
 * reporting through AliHaAdapter, using a key and secret read from manifest meta-data, then a push
 * initialisation call, then a hand-built Douyin open SDK setup. The Douyin part fills the
 * DouYinSdkContext singleton and registers services in the OpenServiceManager singleton. It then
 * loads the ticket service by reflection, and the ticket guard step reads that registration back.
 * Apart from the reflective load, any exception escapes run and skips the remaining steps.
 */
package com.renlaro.android.hholove.impl;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.ha.adapter.AliHaAdapter;
import com.alibaba.ha.adapter.AliHaConfig;
import com.alibaba.ha.adapter.Plugin;
import com.blankj.utilcode.util.MetaDataUtils;
import com.bytedance.sdk.open.aweme.core.OpenEventService;
import com.bytedance.sdk.open.aweme.core.OpenHostInfoService;
import com.bytedance.sdk.open.aweme.core.OpenHostSettingService;
import com.bytedance.sdk.open.aweme.core.OpenHostTicketService;
import com.bytedance.sdk.open.aweme.core.OpenImageService;
import com.bytedance.sdk.open.aweme.core.OpenLogService;
import com.bytedance.sdk.open.aweme.core.OpenNetworkService;
import com.bytedance.sdk.open.aweme.core.OpenSdkTicketService;
import com.bytedance.sdk.open.aweme.core.OpenServiceManager;
import com.bytedance.sdk.open.aweme.core.impl.SystemOpenLogServiceImpl;
import com.bytedance.sdk.open.aweme.init.DouYinOpenSDKConfig;
import com.bytedance.sdk.open.aweme.init.DouYinSdkContext;
import com.bytedance.sdk.open.aweme.utils.LogUtils;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;
import com.renlaro.android.common.startup.api.IStartupTask;
import com.renlaro.android.hholove.impl.util.AppVersionUtils;

/**
 * APP启动时需要执行的初始化任务
 */
public final class AppStartupTask implements IStartupTask {

    @Override
    public final void run(Application application) {
        // ALI HA AdapterS
        AliHaConfig config = new AliHaConfig();
        // Key and secret come from the app's manifest meta-data entries with these names; the
        // channel is fixed.
        config.appKey = MetaDataUtils.getMetaDataInApp("com.alibaba.app.appkey");
        config.appVersion = AppVersionUtils.getAppVersion();
        config.appSecret = MetaDataUtils.getMetaDataInApp("com.alibaba.app.appsecret");
        config.channel = "china";
        config.userNick = null; // 设置该APP的登录用户，如果没有可以设置为null
        config.application = application;
        config.context = application;
        config.isAliyunos = Boolean.FALSE;
        // The crash-reporter plugin is added before start(config), the call that receives the
        // filled configuration.
        AliHaAdapter.getInstance().addPlugin(Plugin.crashreporter);
        AliHaAdapter.getInstance().openDebug(config.isAliyunos);
        AliHaAdapter.getInstance().start(config);

        AppYingyongbaoModule.initEmasPush();

        // Only the context and a fixed client key are set on the builder, so the optional services
        // and flags read below are whatever the builder leaves by default.
        DouYinOpenSDKConfig douYinOpenSDKConfig = new DouYinOpenSDKConfig.Builder()
                .context(application)
                .clientKey("YOUR_DOUYIN_CLIENT_KEY")
                .build();
        if (douYinOpenSDKConfig == null) {
            throw new IllegalArgumentException("config\u4e0d\u80fd\u4e3a\u7a7a");
        }
        // DouYinSdkContext gets the application context derived from the config's context, not
        // that context itself.
        Context applicationContext = douYinOpenSDKConfig.getContext().getApplicationContext();
        DouYinSdkContext.inst().setContext(applicationContext);
        String clientKey = douYinOpenSDKConfig.getClientKey();
        DouYinOpenConfig openConfig = new DouYinOpenConfig();
        openConfig.a = clientKey;
        // A non-empty key is stored in the static field and set on DouYinSdkContext here. The
        // unconditional setClientKey just after sets the config's key again, so an empty key still
        // reaches DouYinSdkContext.
        if (!TextUtils.isEmpty(clientKey)) {
            com.bytedance.sdk.open.douyin.a_2.a = openConfig;
            DouYinSdkContext.inst().setClientKey(clientKey);
        }
        DouYinSdkContext.inst().setClientKey(douYinOpenSDKConfig.getClientKey());
        DouYinSdkContext.inst().setUseClientTicket(douYinOpenSDKConfig.isUseClientTicket());
        OpenServiceManager serviceManager;
        OpenLogService logService;
        // The log service is the one service registered on every run: the config's own when it has
        // one, otherwise SystemOpenLogServiceImpl.
        if (douYinOpenSDKConfig.getLogService() != null) {
            serviceManager = OpenServiceManager.getInst();
            logService = douYinOpenSDKConfig.getLogService();
        } else {
            serviceManager = OpenServiceManager.getInst();
            logService = new SystemOpenLogServiceImpl();
        }
        serviceManager.registerService(OpenLogService.class, logService);
        // Each optional service is registered only when the config returns a non-null one for that
        // type.
        if (douYinOpenSDKConfig.getHostInfoService() != null) {
            OpenServiceManager.getInst().registerService(OpenHostInfoService.class, douYinOpenSDKConfig.getHostInfoService());
        }
        if (douYinOpenSDKConfig.getNetworkService() != null) {
            OpenServiceManager.getInst().registerService(OpenNetworkService.class, douYinOpenSDKConfig.getNetworkService());
        }
        if (douYinOpenSDKConfig.getEventService() != null) {
            OpenServiceManager.getInst().registerService(OpenEventService.class, douYinOpenSDKConfig.getEventService());
        }
        if (douYinOpenSDKConfig.getImageService() != null) {
            OpenServiceManager.getInst().registerService(OpenImageService.class, douYinOpenSDKConfig.getImageService());
        }
        try {
            // The ticket service is created by class name through its no-argument constructor. Any
            // failure, such as a missing class, an instantiation error or a wrong type, is logged,
            // and startup continues without registering it.
            OpenSdkTicketService ticketService = (OpenSdkTicketService) Class.forName("com.bytedance.sdk.open.aweme.openticket.OpenSdkTicketServiceImpl")
                    .newInstance();
            OpenServiceManager.getInst().registerService(OpenSdkTicketService.class, ticketService);
        } catch (Exception e) {
            LogUtils.b("DouYinOpenSDKInit", e);
        }
        if (douYinOpenSDKConfig.getHostTicketService() != null) {
            OpenServiceManager.getInst().registerService(OpenHostTicketService.class, douYinOpenSDKConfig.getHostTicketService());
        }
        if (douYinOpenSDKConfig.getHostSettingService() != null) {
            OpenServiceManager.getInst().registerService(OpenHostSettingService.class, douYinOpenSDKConfig.getHostSettingService());
        }
        Object[] initArgs = {"initTicketSDK"};
        LogUtils.c().i("DYOpen_".concat("DouYinOpenSDKInit"), LogUtils.a(initArgs));
        // The service is looked up from the manager, so whatever it holds for this type counts. A
        // null result logs a line and skips the whole ticket guard setup.
        OpenSdkTicketService service = OpenServiceManager.getInst().getService(OpenSdkTicketService.class);
        if (service == null) {
            LogUtils.b("DouYinOpenSDKInit", "please implement OpenTicketService");
        } else {
            // The guard is initialised with the config's own context. The default guard is enabled
            // only when the config flag is set, after a second lookup of the same service.
            service.initTicketGuard(douYinOpenSDKConfig.getContext());
            if (douYinOpenSDKConfig.getEnableDefaultTicketGuard()) {
                Object[] guardArgs = {"getEnableDefaultTicketGuard"};
                LogUtils.c().i("DYOpen_".concat("DouYinOpenSDKInit"), LogUtils.a(guardArgs));
                OpenSdkTicketService guardService = OpenServiceManager.getInst().getService(OpenSdkTicketService.class);
                if (guardService == null) {
                    LogUtils.b("DouYinOpenSDKInit", "please implement OpenTicketService");
                } else {
                    guardService.enableDefaultTicketGuard();
                }
            }
        }
    }
}
