package com.calverex.smart.p2p.toolkit.api;

import java.util.concurrent.Executor;

/**
 * What the P2P layer is built with: its log, statistics events, native library loader and thread
 * pool.
 */
public interface IBuilder {
    /**
     * ThingP2PSdk answers each getter with the same instance every time.
     */
    ILog getILog();

    IStatEvent getIStatEvent();

    ILibLoader getILibLoader();

    Executor getThreadPool();
}
