// Stand-in for the xlog logging library (not served): appends each line, flattened, to a file in a
// folder, named by the name generator; backs files up by size and deletes old ones.
package com.elvishew.xlog.printer.file;

import com.elvishew.xlog.flattener.PatternFlattener;
import com.elvishew.xlog.printer.Printer;
import com.elvishew.xlog.printer.file.backup.FileSizeBackupStrategy2;
import com.elvishew.xlog.printer.file.clean.FileLastModifiedCleanStrategy;
import com.elvishew.xlog.printer.file.naming.DateFileNameGenerator;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FilePrinter implements Printer {
    private final Builder builder;

    FilePrinter(Builder builder) {
        this.builder = builder;
    }

    @Override
    public synchronized void println(int logLevel, String tag, String msg) {
        long now = System.currentTimeMillis();
        File folder = new File(builder.folderPath);
        folder.mkdirs();
        File[] old = folder.listFiles();
        if (old != null) {
            for (File file : old) {
                if (builder.cleanStrategy.shouldClean(file)) {
                    file.delete();
                }
            }
        }
        File file = new File(folder, builder.fileNameGenerator.generateFileName(logLevel, now));
        builder.backupStrategy.backupIfNeeded(file);
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(builder.flattener.flatten(now, logLevel, tag, msg).toString());
            writer.write('\n');
        } catch (IOException e) {
            android.util.Log.w("FilePrinter", "cannot write " + file, e);
        }
    }

    public static class Builder {
        final String folderPath;
        DateFileNameGenerator fileNameGenerator = new DateFileNameGenerator();
        FileSizeBackupStrategy2 backupStrategy = new FileSizeBackupStrategy2(1024 * 1024, 1);
        FileLastModifiedCleanStrategy cleanStrategy = new FileLastModifiedCleanStrategy(Long.MAX_VALUE);
        PatternFlattener flattener = new PatternFlattener("{d} {l}/{t}: {m}");

        public Builder(String folderPath) {
            this.folderPath = folderPath;
        }

        public Builder fileNameGenerator(DateFileNameGenerator fileNameGenerator) {
            this.fileNameGenerator = fileNameGenerator;
            return this;
        }

        public Builder backupStrategy(FileSizeBackupStrategy2 backupStrategy) {
            this.backupStrategy = backupStrategy;
            return this;
        }

        public Builder cleanStrategy(FileLastModifiedCleanStrategy cleanStrategy) {
            this.cleanStrategy = cleanStrategy;
            return this;
        }

        public Builder flattener(PatternFlattener flattener) {
            this.flattener = flattener;
            return this;
        }

        public FilePrinter build() {
            return new FilePrinter(this);
        }
    }
}
