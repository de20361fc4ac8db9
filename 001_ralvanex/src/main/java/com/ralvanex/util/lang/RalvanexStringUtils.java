package com.ralvanex.util.lang;

import java.util.ArrayList;
import java.util.List;

/**
 * String utilities.
 *
 */
public final class RalvanexStringUtils {

    private RalvanexStringUtils() {
    }

    /**
     * Splits the string on the delimiter, keeping each delimiter as its own element. Empty pieces
     * (between adjacent delimiters or at either end) are left out; a null string gives an empty list.
     */
    public static List<String> split(String s, String delimiter) {
        List<String> ret = new ArrayList<>();
        if (s == null) {
            return ret;
        }
        int start = 0;
        int idx;
        while ((idx = s.indexOf(delimiter, start)) != -1) {
            if (idx > start) {
                ret.add(s.substring(start, idx));
            }
            ret.add(delimiter);
            start = idx + delimiter.length();
        }
        if (start < s.length()) {
            ret.add(s.substring(start));
        }
        return ret;
    }
}
