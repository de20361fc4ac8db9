package com.ralvanex.util.plaf;

/**
 * File name utilities.
 *
 */
public final class RalvanexFilenameUtils {

    private RalvanexFilenameUtils() {
    }

    /**
     * Replaces each character that is not allowed in a file name on Windows, Linux or Mac
     * (\ / : * ? " &lt; &gt; | and control characters) with '_'.
     */
    public static String replaceIllegalCharacters(String name) {
        if (name == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(name.length());
        for (char c : name.toCharArray()) {
            if (c < 32 || c == 127 || "\\/:*?\"<>|".indexOf(c) != -1) {
                sb.append('_');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
