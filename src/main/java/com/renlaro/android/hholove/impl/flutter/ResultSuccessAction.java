/*
 * Action that completes a pending Flutter method call with an empty success once the awaited
 * RxJava work finishes.
 */
package com.renlaro.android.hholove.impl.flutter;

import io.flutter.plugin.common.MethodChannel;
import io.reactivex.rxjava3.functions.Action;

public final class ResultSuccessAction implements Action {

    /**
     * Used only to pick a switch branch and has no effect on the reply; values outside 0 to 3 take
     * the default branch.
     */
    public final int mode;
    public final MethodChannel.Result result;

    // every mode completes the call with an empty success
    @Override
    public final void run() {
        switch (mode) {
            case 0:
                result.success(null);
                return;
            case 1:
                result.success(null);
                return;
            case 2:
                result.success(null);
                return;
            case 3:
                result.success(null);
                return;
            default:
                result.success(null);
                return;
        }
    }

    public ResultSuccessAction(MethodChannel.Result result, int mode) {
        this.mode = mode;
        this.result = result;
    }
}
