package com.ralvanex.yam.tech.logging;

/**
 * Defines basic MDC keys the application uses
 *
 */
public class YamMdc {

    /**
     * The current task key
     */
    public static final String TASK = "task";

    /**
     * Holds only constants and is never instantiated.
     */
    private YamMdc() {
    }
}
