/*
 * Application start-up for the app, where Hilt-generated base classes inject the application.
 * attachBaseContext wraps the base context first. onCreate then starts Utils and calls the Hilt
 * base, which injects fields. It publishes the static instance and sets up file and logcat
 * logging, push and a global RxJava error handler. Only in the main process does it create the
 * Flutter engine group and register a lifecycle callback. There it also starts startup tasks once
 * privacy is agreed, then loads SLS and Remote Config, each failure logged and skipped.
 */
package com.renlaro.android.hholove;

import android.content.Context;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ProcessUtils;
import com.blankj.utilcode.util.Utils;
import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.flattener.PatternFlattener;
import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.Printer;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.backup.FileSizeBackupStrategy2;
import com.elvishew.xlog.printer.file.clean.FileLastModifiedCleanStrategy;
import com.elvishew.xlog.printer.file.naming.DateFileNameGenerator;
import com.renlaro.android.common.startup.api.StartupApi;
import com.renlaro.android.hholove.impl.RemainTimeActivityLifecycleCallback;
import com.renlaro.android.hholove.impl.util.LocaleHelper;
import com.renlaro.android.hholove.impl.util.PrivacyUtil;

import dagger.hilt.android.HiltAndroidApp;

import io.flutter.embedding.engine.FlutterEngineGroup;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

/**
 * {@link android.app.Application} subclass for the application. The {@link HiltAndroidApp} annotation
 * triggers Hilt's code generation, including a base application class that will be used as the
 * application-level dependencies container.
 */
@HiltAndroidApp
public class HHOLoveApplication extends Hilt_HHOLoveApplication {
  /**
   * Assigned only in onCreate, so it is still null during attachBaseContext and before onCreate
   * runs.
   */
  public static HHOLoveApplication instance;

  public static HHOLoveApplication getInstance() {
    return instance;
  }

  // 统一管理 Flutter 引擎实例的引擎组
  public FlutterEngineGroup flutterEngineGroup;

  /**
   * 使用LocaleHelper包装基础上下文
   */
  @Override
  public final void attachBaseContext(Context base) {
    // The wrapped context becomes this application's base, so later resource and string lookups on
    // the application go through it.
    super.attachBaseContext(LocaleHelper.wrapWithLocale(base));
  }

  @Override
  public final void onCreate() {
    // utilcode's provider (UtilsFileProvider in the manifest) starts Utils with this application;
    // done here too so every Utils.getApp() below, on any thread, is this application.
    Utils.init(this);
    // This is Hilt_HHOLoveApplication.onCreate, which injects the fields before
    // Application.onCreate; instance is published only after that.
    super.onCreate();
    instance = this;

    //日志打印
    Printer filePrinter = new FilePrinter.Builder(PathUtils.join(PathUtils.getInternalAppFilesPath(), "appLog"))
            .fileNameGenerator(new DateFileNameGenerator())
            .backupStrategy(new FileSizeBackupStrategy2(5 * 1024 * 1024, 1))
            .cleanStrategy(new FileLastModifiedCleanStrategy(3 * 86400000L))
            .flattener(new PatternFlattener("{d yyyy/MM/dd HH:mm:ss.SSS} {l}|{t}: {m}"))
            .build();
    Printer androidPrinter = new AndroidPrinter();

    // 云推送初始化
    PushServiceFactory.init(this);

    // Both printers get DEBUG and above, tagged HHOLOVE. The file printer writes date-named files
    // under internal files/appLog. It rolls a file at 5 * 1024 * 1024 = 5,242,880 bytes, keeping
    // one backup. It deletes files last modified over 3 * 86,400,000 ms ago, which is three days.
    XLog.init(new LogConfiguration.Builder()
                    .logLevel(LogLevel.DEBUG)
                    .tag("HHOLOVE")
            .build(), filePrinter, androidPrinter);

    // Errors reaching RxJava's global handler are logged as message plus simple class name rather
    // than going to the thread's uncaught-exception handler; a null message prints as "null".
    RxJavaPlugins.setErrorHandler(t -> LogUtils.e("error", t.getMessage() + "    errorClass:" + t.getClass().getSimpleName()));

    // 仅在主进程中执行以下初始化
    if (Utils.getApp().getPackageName().equals(ProcessUtils.getCurrentProcessName())) {
      // 初始化 Flutter 引擎组，用于统一管理 Flutter 引擎实例
      flutterEngineGroup = new FlutterEngineGroup(this, null); // 传null，使用默认配置
      
      // 注册应用级别的生命周期监听器
      ActivityUtils.addActivityLifecycleCallbacks(new RemainTimeActivityLifecycleCallback());

      // Without agreement nothing here starts the startup tasks; they must be started elsewhere
      // after the user agrees.
      if (PrivacyUtil.isPrivacyAgreed()) {
        StartupApi.getInstance().start(Utils.getApp());
      }

      // 在应用启动阶段就加载SLS配置
      try {
        XLog.i("开始初始化SLS动态配置");
        com.renlaro.android.hholove.sls.DynamicSlsConfigManager slsConfigManager = com.renlaro.android.hholove.sls.DynamicSlsConfigManager.getInstance();
        // Only Exceptions are caught here and below; an Error from either initializer still
        // propagates out of onCreate.
        slsConfigManager.initialize();
      } catch (Exception e) {
        XLog.e("初始化SLS动态配置时出错: " + e.getMessage(), e);
        // SLS 配置初始化失败不影响应用启动
      }
      
      // 初始化 Firebase Remote Config
      try {
        XLog.i("开始初始化Firebase Remote Config");
        // The completion log is written only when initialize returns without throwing.
        com.renlaro.android.hholove.remoteconfig.HHORemoteConfigModule.initialize(this);
        XLog.i("Firebase Remote Config初始化完成");
      } catch (Exception e) {
        XLog.e("初始化Firebase Remote Config时出错: " + e.getMessage(), e);
        // Firebase Remote Config 初始化失败不影响应用启动
      }
    }
  }
}
