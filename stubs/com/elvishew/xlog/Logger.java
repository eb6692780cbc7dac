// Stand-in for the xlog logging library (not served): a logger prints a line at a level to its
// printers when the level is at or above the configured one.
package com.elvishew.xlog;

import com.elvishew.xlog.printer.Printer;

public class Logger {
    private final LogConfiguration configuration;
    private final Printer[] printers;

    Logger(LogConfiguration configuration, Printer... printers) {
        this.configuration = configuration;
        this.printers = printers;
    }

    public void a(int level, String msg) {
        if (level < configuration.logLevel) {
            return;
        }
        for (Printer printer : printers) {
            printer.println(level, configuration.tag, msg);
        }
    }
}
