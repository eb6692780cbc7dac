/*
 * Orders login processors by ascending priority value, so a processor with priority 1 sorts before
 * one with 5; Integer.compare avoids the overflow a subtraction could hit.
 */
package com.renlaro.android.hholove.impl.repository;

import com.renlaro.android.common.login.api.ILoginProcessor;

import java.util.Comparator;

public final class LoginProcessorComparator implements Comparator<ILoginProcessor> {
    @Override
    public final int compare(ILoginProcessor first, ILoginProcessor second) {
        int priority0 = first.getPriority();
        int priority1 = second.getPriority();
        return Integer.compare(priority0, priority1);
    }
}
