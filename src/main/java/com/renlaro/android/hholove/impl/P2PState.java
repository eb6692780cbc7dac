/*
 * Defines nine constants for peer-to-peer connection and preview stages, including their error
 * outcomes.
 */
package com.renlaro.android.hholove.impl;

public enum P2PState {
    Connecting,
    ConnectError,
    Connected,
    BeginPreview,
    PreviewErr,
    Previewing,
    FirstFrame,
    StopPreview,
    Disconnected;

    P2PState() {
    }

    /**
     * Builds a new array on each call, listing the constants in declaration order, matching
     * values().
     */
    public static P2PState[] allStates() {
        return new P2PState[]{Connecting, ConnectError, Connected, BeginPreview, PreviewErr,
                Previewing, FirstFrame, StopPreview, Disconnected};
    }
}
