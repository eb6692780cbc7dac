/*
 * Disk-usage policy that caps the combined size of the files in a touched file's folder. Each
 * touch marks that file as just used, then deletes the oldest other files until the total fits.
 */
package com.renlaro.android.common.videocache.file;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Keeps the cache folder under a total size, deleting the least recently used files first.
 */
public class TotalSizeLruDiskUsage implements DiskUsage {

    private final long maxSize;

    public TotalSizeLruDiskUsage(long maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("Max size must be positive number!");
        }
        this.maxSize = maxSize;
    }

    @Override
    public synchronized void touch(File file) {
        // Refreshing the modification time is what marks recent use; the sort below orders files
        // by it, oldest first.
        file.setLastModified(System.currentTimeMillis());
        File[] files = file.getParentFile() != null ? file.getParentFile().listFiles(File::isFile) : null;
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (File f : files) {
            if (total <= maxSize) {
                break;
            }
            // The touched file itself is never deleted, so a single file larger than the limit
            // stays and the total can remain above it.
            if (!f.equals(file)) {
                long length = f.length();
                if (f.delete()) {
                    total -= length;
                }
            }
        }
    }
}
