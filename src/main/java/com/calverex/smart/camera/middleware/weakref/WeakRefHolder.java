package com.calverex.smart.camera.middleware.weakref;

/**
 * Keeps the callbacks that weak wrappers point to alive for as long as the holder wants them.
 */
public interface WeakRefHolder {

    /**
     * Each added object stays reachable until removeRef releases it.
     */
    void addRef(Object obj);

    void removeRef(Object obj);
}
