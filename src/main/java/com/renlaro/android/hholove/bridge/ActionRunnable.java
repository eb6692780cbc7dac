/*
 * Runs one of three fixed follow-ups as an RxJava Action, chosen by the integer given to the
 * constructor: 0 tells AccountApi that an action completed, 1 tells it that an action finished,
 * and any other value writes one success log line.
 */
package com.renlaro.android.hholove.bridge;

import com.elvishew.xlog.XLog;

import io.reactivex.rxjava3.functions.Action;

public final class ActionRunnable implements Action {

    public final int actionType;

    public ActionRunnable(int actionType) {
        this.actionType = actionType;
    }

    @Override
    public final void run() {
        switch (actionType) {
            case 0:
                AccountApi.onActionCompleted();
                break;
            case 1:
                AccountApi.onActionFinished();
                break;
            case 2:
                XLog.i("HHOP2P:disconnectStalePreview:onSuccess");
                break;
            default:
                XLog.i("HHOP2P:disconnectStalePreview:onSuccess");
                break;
        }
    }
}
