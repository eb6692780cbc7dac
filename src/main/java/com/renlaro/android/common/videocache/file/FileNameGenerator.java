package com.renlaro.android.common.videocache.file;

/**
 * Names the cache file of a url.
 */
public interface FileNameGenerator {

    /**
     * The same url must always give the same name, or its cached file is never found again.
     */
    String generate(String url);
}
