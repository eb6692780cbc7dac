package com.renlaro.android.common.videocache.file;

import java.io.File;

/**
 * Told of each cache file that is written or read, so the cache can stay within its limit.
 */
public interface DiskUsage {

    /**
     * file is the cache file about to be served, whether just downloaded or already present.
     */
    void touch(File file);
}
