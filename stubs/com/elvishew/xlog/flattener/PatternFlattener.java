// Stand-in for the xlog logging library (not served): turns a line into text by a pattern with
// {d DATE-FORMAT}, {l} (short level), {t} (tag) and {m} (message).
package com.elvishew.xlog.flattener;

import com.elvishew.xlog.LogLevel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternFlattener {
    private static final Pattern DATE = Pattern.compile("\\{d( ([^}]*))?\\}");
    private final String pattern;

    public PatternFlattener(String pattern) {
        this.pattern = pattern;
    }

    public CharSequence flatten(long timeMillis, int logLevel, String tag, String message) {
        Matcher matcher = DATE.matcher(pattern);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            String format = matcher.group(2) != null ? matcher.group(2) : "yyyy-MM-dd HH:mm:ss.SSS";
            String date = new SimpleDateFormat(format, Locale.US).format(new Date(timeMillis));
            matcher.appendReplacement(out, Matcher.quoteReplacement(date));
        }
        matcher.appendTail(out);
        return out.toString().replace("{l}", LogLevel.getShortLevelName(logLevel))
                .replace("{t}", tag).replace("{m}", message);
    }
}
