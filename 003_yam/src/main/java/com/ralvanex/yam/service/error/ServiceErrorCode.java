/*
 * Lists service error codes, each with a printf-style message template returned as its display
 * value.
 */
package com.ralvanex.yam.service.error;

import com.ralvanex.util.formatting.Displayable;

public enum ServiceErrorCode implements Displayable {
    USER_DUPLICATE_NAME("The user %s already exists"),
    USER_DUPLICATE_CONTACT("The contact %s has already been selected for another user"),
    SERVICE_UNAVAILABLE("There was an error: %s"),
    /**
     * Needs two format arguments; the other constants each need one.
     */
    DUPLICATE_RECORD("The %s %s already exists");

    /**
     * Set only by the constructor.
     */
    private String displayValue;

    ServiceErrorCode(String message) {
        this.displayValue = message;
    }

    @Override
    public String getDisplayValue() {
        return displayValue;
    }
}
