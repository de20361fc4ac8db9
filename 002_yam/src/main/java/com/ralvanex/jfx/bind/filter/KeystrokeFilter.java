package com.ralvanex.jfx.bind.filter;

/**
 * Filters the text of a bound text input on each edit.
 */
public interface KeystrokeFilter {

    /**
     * @return the text to keep for the newly typed value
     */
    String filterKeystrokes(String value);
}
