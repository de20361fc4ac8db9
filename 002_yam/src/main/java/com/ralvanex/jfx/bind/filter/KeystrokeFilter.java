package com.ralvanex.jfx.bind.filter;

/**
 * Filters the text of a bound text input on each edit.
 */
public interface KeystrokeFilter {

    /**
     * @return null when the newly typed value is allowed, otherwise why it is refused
     */
    String filterKeystrokes(String value);
}
