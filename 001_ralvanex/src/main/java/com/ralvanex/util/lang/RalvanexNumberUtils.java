/*
 * Checks whether a text token can be read as a given number type by running that type's own parser
 * and treating a NumberFormatException as no.
 */
package com.ralvanex.util.lang;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Number helpers.
 */
public final class RalvanexNumberUtils {

    private RalvanexNumberUtils() {
    }

    /**
     * @return true if the token parses as a value of the number type (e.g. "12" for Integer, not
     * "1.5" or "abc")
     */
    public static boolean isAssignableToNumber(Class<?> numberType, String token) {
        // Null, empty or whitespace-only tokens fail at once; others are trimmed first, so " 12 "
        // passes for Integer.
        if (token == null || token.trim().isEmpty()) {
            return false;
        }
        String t = token.trim();
        try {
            if (numberType == Integer.class || numberType == int.class) {
                // Range counts too: "3000000000" fails for Integer and "128" for Byte, since the
                // parsers throw on overflow.
                Integer.valueOf(t);
            } else if (numberType == Long.class || numberType == long.class) {
                Long.valueOf(t);
            } else if (numberType == Short.class || numberType == short.class) {
                Short.valueOf(t);
            } else if (numberType == Byte.class || numberType == byte.class) {
                Byte.valueOf(t);
            } else if (numberType == Double.class || numberType == double.class) {
                Double.valueOf(t);
            } else if (numberType == Float.class || numberType == float.class) {
                Float.valueOf(t);
            } else if (numberType == BigDecimal.class) {
                new BigDecimal(t);
            } else if (numberType == BigInteger.class) {
                new BigInteger(t);
            } else {
                // Any other type, Number itself included, falls back to the commons-lang check of
                // whether some number can be created from the text.
                return NumberUtils.isCreatable(t);
            }
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
