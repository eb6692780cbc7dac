// Stand-in for Huawei HMS base utilities (com.huawei.hms:base, not served by the registry): only
// IOUtils.copy, which the OSS module uses to write a downloaded object to its file.
package com.huawei.hms.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IOUtils {
    private IOUtils() {
    }

    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            total += n;
        }
        return total;
    }
}
