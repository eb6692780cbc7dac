/*
 * A class whose static initializer builds a ThreadLocal whose per-thread initial value is an empty
 * HashMap from String to DecimalFormat.
 */
package com.renlaro.android.commonbase.util;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class DecimalFormatUtils {

    static {
        new ThreadLocal<Map<String, DecimalFormat>>() {
            @Override
            public final Map<String, DecimalFormat> initialValue() {
                return new HashMap<>();
            }
        };
    }
}
