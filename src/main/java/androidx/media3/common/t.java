package androidx.media3.common;

import java.util.HashMap;

/**
 * The app's small outlined helpers that the build placed in this package (only the ones called).
 */
public final class t {
    private t() {
    }

    /** Appends the separator and then the number to the text: appendNumber(7, "1.2", ".") gives "1.2.7". */
    public static String appendNumber(int number, String text, String separator) {
        return text + separator + number;
    }

    /** A map of two entries. */
    public static HashMap mapOf(Object key1, Object value1, Object key2, Object value2) {
        // Entries are put in order, so when key1 equals key2 the map holds one entry, value2.
        HashMap map = new HashMap();
        map.put(key1, value1);
        map.put(key2, value2);
        return map;
    }

    /** Puts two int entries into a map. */
    public static void putInts(int value1, HashMap map, String key1, int value2, String key2) {
        // The ints are boxed to Integer, and a key already present is overwritten.
        map.put(key1, value1);
        map.put(key2, value2);
    }
}
