package com.ralvanex.jfx.bind.filter;

/**
 * Allows only the characters of a typed date: digits and the separators / - . and space.
 */
public class DateKeystrokeFilter implements KeystrokeFilter {

    public static final DateKeystrokeFilter INSTANCE = new DateKeystrokeFilter();

    @Override
    public String filterKeystrokes(String value) {
        return value == null || value.matches("[0-9/\\-. ]*") ? null : "A date can only contain numbers and / - . separators";
    }
}
