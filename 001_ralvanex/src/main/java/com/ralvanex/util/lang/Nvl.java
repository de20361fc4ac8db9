/*
 * Maps null to a neutral value per type: empty string, zero BigDecimal, empty char array or 0f;
 * non-null arguments come back unchanged.
 */
package com.ralvanex.util.lang;

import java.math.BigDecimal;

/**
 * Null value replacements
 *
 */
public final class Nvl {

    private Nvl() {
    }

    public static String nvl(String s) {
        return s == null ? "" : s;
    }

    public static BigDecimal nvl(BigDecimal b) {
        return b == null ? BigDecimal.ZERO : b;
    }

    public static char[] nvl(char[] c) {
        return c == null ? new char[0] : c;
    }

    public static float nvl(Float f) {
        return f == null ? 0f : f;
    }
}
