package com.ralvanex.jfx.bind.filter;

/**
 * Keeps only the characters of a typed date: digits and the separators / - . and space.
 */
public class DateKeystrokeFilter implements KeystrokeFilter {

    public static final DateKeystrokeFilter INSTANCE = new DateKeystrokeFilter();

    @Override
    public String filterKeystrokes(String value) {
        return value == null ? null : value.replaceAll("[^0-9/\\-. ]", "");
    }
}
