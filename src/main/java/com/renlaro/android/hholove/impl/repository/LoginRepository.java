/*
 * Keeps one process-wide repository holding the login processors contributed through Hilt, sorted
 * by priority once at construction. It lets callers broadcast a notify call to those processors.
 * The instance is created lazily, and construction needs the Hilt application component to exist.
 */
package com.renlaro.android.hholove.impl.repository;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.Utils;
import com.renlaro.android.common.login.api.ILoginProcessor;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.android.EntryPointAccessors;
import dagger.hilt.components.SingletonComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

public class LoginRepository {

    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    public static volatile LoginRepository instance;

    public final ArrayList<ILoginProcessor> loginProcessors;

    @EntryPoint
    @InstallIn(SingletonComponent.class)
    public interface IEntryPoint {
        Set<ILoginProcessor> getLoginProcessors();
    }

    public LoginRepository() {
        IEntryPoint entryPoint = EntryPointAccessors.fromApplication(Utils.getApp(), IEntryPoint.class);
        ArrayList<ILoginProcessor> processors = new ArrayList<>(entryPoint.getLoginProcessors());
        //重新排序
        Collections.sort(processors, new LoginProcessorComparator());
        this.loginProcessors = processors;
    }

    // 单例模式
    public static LoginRepository getInstance() {
        if (instance == null) {
            synchronized (LoginRepository.class) {
                if (instance == null) {
                    instance = new LoginRepository();
                }
            }
        }
        return instance;
    }

    public final void notifyLoginProcessors() {
        ArrayList<ILoginProcessor> processors = this.loginProcessors;
        if (processors == null || processors.size() <= 0) {
            return;
        }
        for (ILoginProcessor processor : processors) {
            if (ObjectUtils.isNotEmpty(processor)) {
                // Nothing is caught here, so an exception from one processor's onNotify stops the
                // remaining ones and reaches the caller.
                processor.onNotify();
            }
        }
    }

}
