package com.calverex.smart.p2p.toolkit.api;

/**
 * Loads the P2P layer's native library.
 */
public interface ILibLoader {
    /**
     * The name is the bare form System.loadLibrary takes.
     */
    void loadLibrary(String name);
}
