package com.calverex.smart.sdk.api;

import com.calverex.smart.sdk.bean.PauseStateData;

/**
 * A pairing listener that also hears where the device stopped when it reports a stage and status.
 */
public interface IExtMultiModeActivatorListener extends IMultiModeActivatorListener {
    /**
     * Carries the stage and status where pairing stopped; see PauseStateData.
     */
    void onActivatorStatePauseCallback(PauseStateData pauseStateData);
}
