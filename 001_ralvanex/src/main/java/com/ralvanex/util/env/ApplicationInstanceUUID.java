package com.ralvanex.util.env;

import java.util.UUID;

/**
 * Identifies this JVM (application instance) for its whole life.
 */
public final class ApplicationInstanceUUID {

    /**
     * A random UUID: hex digits and dashes only, so it is safe inside a quoted JMS selector.
     */
    public static final String VALUE = UUID.randomUUID().toString();

    private ApplicationInstanceUUID() {
    }
}
