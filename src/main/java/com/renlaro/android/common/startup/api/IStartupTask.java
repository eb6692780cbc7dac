package com.renlaro.android.common.startup.api;

import android.app.Application;

/**
 * 启动项
 *
 * 启动项的接口，只有实现这个接口的类，才会被识别成启动项。
 * 注意：按照命名规范添加 @Named("xxx 启动项")
 */
public interface IStartupTask {

    /**
     * 运行启动项
     *
     * @param app the app
     */
    void run(Application app);

    /**
     * 获取优先级
     */
    default int getPriority() {
        // Higher values run earlier; tasks left at 0 run in unspecified relative order.
        return 0;
    }
}
