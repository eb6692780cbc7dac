// Stand-in for the xlog logging library (not served): a file is backed up when it reaches
// maxSize; up to maxBackupIndex backups (NAME.bak.1 newest) are kept.
package com.elvishew.xlog.printer.file.backup;

import java.io.File;

public class FileSizeBackupStrategy2 {
    private final long maxSize;
    private final int maxBackupIndex;

    public FileSizeBackupStrategy2(long maxSize, int maxBackupIndex) {
        this.maxSize = maxSize;
        this.maxBackupIndex = maxBackupIndex;
    }

    public void backupIfNeeded(File file) {
        if (file.length() < maxSize) {
            return;
        }
        String name = file.getPath() + ".bak.";
        new File(name + maxBackupIndex).delete();
        for (int i = maxBackupIndex - 1; i >= 1; i--) {
            new File(name + i).renameTo(new File(name + (i + 1)));
        }
        file.renameTo(new File(name + 1));
    }
}
