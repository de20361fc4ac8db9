package com.ralvanex.util.validation;

import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;

/**
 * Bean Validation helpers.
 */
public final class ValidationUtils {

    private ValidationUtils() {
    }

    /**
     * @return the constraint violations of the first ConstraintViolationException in the cause
     * chain, one per line as {@code Bean.property: message (invalid value: x)}; null if the chain
     * holds none
     */
    public static String getConstraintValidationDetails(Throwable t) {
        ConstraintViolationException cve = findConstraintViolationException(t);
        if (cve == null || cve.getConstraintViolations() == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder("Constraint violations:");
        for (ConstraintViolation<?> cv : cve.getConstraintViolations()) {
            sb.append('\n').append(cv.getRootBeanClass() != null ? cv.getRootBeanClass().getSimpleName() : "?")
                    .append('.').append(cv.getPropertyPath()).append(": ").append(cv.getMessage())
                    .append(" (invalid value: ").append(cv.getInvalidValue()).append(')');
        }
        return sb.toString();
    }

    private static ConstraintViolationException findConstraintViolationException(Throwable t) {
        Throwable cause = t;
        // guards against cause cycles
        for (int i = 0; cause != null && i < 100; i++) {
            if (cause instanceof ConstraintViolationException) {
                return (ConstraintViolationException) cause;
            }
            if (cause.getCause() == cause) {
                break;
            }
            cause = cause.getCause();
        }
        return null;
    }
}
