package com.ralvanex.util.lang.builder;

/**
 * Builds a string of the appended items with the delimiter between them.
 *
 */
public class DelimitedStringBuilder {

    private final String delimiter;
    private final StringBuilder sb = new StringBuilder();
    private boolean empty = true;

    public DelimitedStringBuilder(String delimiter) {
        this.delimiter = delimiter;
    }

    public DelimitedStringBuilder append(String s) {
        if (!empty) {
            sb.append(delimiter);
        }
        sb.append(s);
        empty = false;
        return this;
    }

    @Override
    public String toString() {
        return sb.toString();
    }
}
