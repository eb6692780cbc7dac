package androidx.browser.trusted;

/**
 * The app's string outline that the build placed in this package.
 */
public final class c_2 {
    private c_2() {
    }

    /**
     * The two strings joined: a("set", "Name") gives "setName".
     */
    public static String a(String first, String second) {
        return first + second;
    }
}
