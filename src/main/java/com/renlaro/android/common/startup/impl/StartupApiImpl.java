/*
 * Runs the IStartupTask set that Hilt provides through the singleton component. start copies the
 * set into a list and sorts it from highest to lowest priority. It then calls run with the given
 * Application on each non-null task, in that order, on the calling thread.
 */
package com.renlaro.android.common.startup.impl;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.renlaro.android.common.startup.api.IStartupTask;
import com.renlaro.android.common.startup.api.StartupApi;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.android.EntryPointAccessors;
import dagger.hilt.components.SingletonComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.inject.Named;

public class StartupApiImpl extends StartupApi {

    @EntryPoint
    @InstallIn({
            SingletonComponent.class
    })
    public interface IEntryPoint {

        @Named
        Set<IStartupTask> getStartupTasks();
    }

    @Override
    public final void start(final Application app) {
        IEntryPoint entryPoint =
                EntryPointAccessors.fromApplication(Utils.getApp(),
                    IEntryPoint.class);
        List<IStartupTask> tasks =
                new ArrayList<IStartupTask>(
                        entryPoint.getStartupTasks());
        // Order the tasks by their priority before running them
        Collections.sort(tasks,
                (first, second) -> Integer.compare(second.getPriority(), first.getPriority()));
        int i = 0;

        for (int len = tasks.size(); i < len; ++i) {
            IStartupTask task = tasks.get(i);
            if (task != null) {
                task.run(app);
            }
        }
    }
}
