package com.renlaro.android.hholove.impl.util;

import android.text.TextUtils;

/**
 * Utility for normalizing timezone identifiers.
 *
 * <p>Replaces the deprecated Europe/Kiev identifier with Europe/Kyiv.</p>
 */
public class TimeZoneHelper {

    /**
     * Normalizes a timezone identifier.
     *
     * @param timeZone IANA timezone identifier (e.g. "Europe/Kiev")
     * @return corrected timezone identifier (e.g. "Europe/Kyiv")
     */
    public static String normalizeTimeZone(String timeZone) {
        // Null and empty input are returned unchanged.
        if (TextUtils.isEmpty(timeZone)) {
            return timeZone;
        }

        // Only exact, case-sensitive "Europe/Kiev" is rewritten; all other identifiers pass
        // through.
        switch (timeZone) {
            // Europe/Kiev → Europe/Kyiv
            case "Europe/Kiev":
                return "Europe/Kyiv";
            default:
                return timeZone;
        }
    }
}
