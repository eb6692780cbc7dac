// Stand-in for the xlog logging library (com.elvishew:xlog, not served by the registry). It keeps
// the members the app calls under the names it calls them: b/c log at DEBUG, d/e/f at ERROR, g/h at
// INFO, i/j at WARN; the forms with arguments format them with String.format. init takes the
// configuration and the printers, and every line goes to each printer.
package com.elvishew.xlog;

import com.elvishew.xlog.printer.Printer;

public final class XLog {
    public static Logger a;

    private XLog() {
    }

    public static void init(LogConfiguration configuration, Printer... printers) {
        a = new Logger(configuration, printers);
    }

    /** Makes sure there is a logger: before init, lines go nowhere. */
    public static void a() {
        if (a == null) {
            a = new Logger(new LogConfiguration.Builder().build());
        }
    }

    public static void b(Object object) {
        log(LogLevel.DEBUG, String.valueOf(object));
    }

    public static void c(String msg) {
        log(LogLevel.DEBUG, msg);
    }

    public static void d(String msg) {
        log(LogLevel.ERROR, msg);
    }

    public static void e(String msg, Throwable tr) {
        log(LogLevel.ERROR, msg + '\n' + android.util.Log.getStackTraceString(tr));
    }

    public static void f(String format, Object... args) {
        log(LogLevel.ERROR, String.format(format, args));
    }

    public static void g(String msg) {
        log(LogLevel.INFO, msg);
    }

    public static void h(String format, Object... args) {
        log(LogLevel.INFO, String.format(format, args));
    }

    public static void i(String msg) {
        log(LogLevel.WARN, msg);
    }

    public static void j(String format, Object... args) {
        log(LogLevel.WARN, String.format(format, args));
    }

    private static void log(int level, String msg) {
        a();
        a.a(level, msg);
    }
}
