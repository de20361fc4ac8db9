package com.ralvanex.util.logging.slf4j;

import com.ralvanex.util.validation.ValidationUtils;

import org.slf4j.Logger;

/**
 * Logs Bean Validation constraint violations.
 */
public final class ConstraintLogger {

    private ConstraintLogger() {
    }

    /**
     * Logs, at error level, the constraint violations found in the cause chain of t; logs nothing
     * when there are none.
     */
    public static void logConstraints(Logger log, Throwable t) {
        String details = ValidationUtils.getConstraintValidationDetails(t);
        if (details != null) {
            log.error(details);
        }
    }
}
