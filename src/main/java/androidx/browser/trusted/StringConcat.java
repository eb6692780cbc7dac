package androidx.browser.trusted;

/**
 * The app's string outline that the build placed in this package.
 */
public final class StringConcat {
    private StringConcat() {
    }

    /**
     * The two strings joined: concat("set", "Name") gives "setName".
     */
    public static String concat(String first, String second) {
        // Null parts come out as "null": concat(null, "x") gives "nullx".
        return first + second;
    }
}
