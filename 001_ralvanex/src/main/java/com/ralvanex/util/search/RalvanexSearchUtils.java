package com.ralvanex.util.search;

/**
 * Search utilities.
 *
 */
public final class RalvanexSearchUtils {

    private RalvanexSearchUtils() {
    }

    /**
     * True if the string form of the value contains any of the non-empty tokens, ignoring case.
     */
    public static boolean contains(Object value, String[] tokens) {
        if (value == null || tokens == null) {
            return false;
        }
        String s = String.valueOf(value).toLowerCase();
        for (String token : tokens) {
            if (token != null && !token.isEmpty() && s.contains(token.toLowerCase())) {
                return true;
            }
        }
        return false;
    }
}
