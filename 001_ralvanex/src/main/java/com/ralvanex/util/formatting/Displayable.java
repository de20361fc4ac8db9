package com.ralvanex.util.formatting;

/**
 * An object with a text for display to the user.
 */
public interface Displayable {

    /**
     * @return the text shown to the user
     */
    String getDisplayValue();
}
