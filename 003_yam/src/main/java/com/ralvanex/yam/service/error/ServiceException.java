package com.ralvanex.yam.service.error;

import java.io.Serializable;

import javax.ejb.ApplicationException;

/**
 * Business error of a service, sent to the client as it is. Unchecked, so callers need not
 * declare it; thrown from a bean it reaches the caller unwrapped and the transaction is rolled
 * back.
 */
@ApplicationException(rollback = true)
public class ServiceException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Set only when the exception was made for an error code.
     */
    private final ServiceErrorDetail error;

    /**
     * The code's message is formatted with the arguments, for example USER_DUPLICATE_NAME with
     * "bob" gives "The user bob already exists".
     */
    public ServiceException(ServiceErrorCode code, Object... args) {
        this(new ServiceErrorDetail(code, String.format(code.getDisplayValue(), args)));
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
        this.error = null;
    }

    public ServiceException(Throwable cause) {
        super(cause);
        this.error = null;
    }

    private ServiceException(ServiceErrorDetail error) {
        super(error.getDisplayValue());
        this.error = error;
    }

    /**
     * The detail of the given error code, or null if this exception was not made for that code.
     */
    public ServiceErrorDetail getError(ServiceErrorCode code) {
        return error != null && error.code == code ? error : null;
    }

    /**
     * One error: its code and the message formatted with the arguments.
     */
    public static class ServiceErrorDetail implements Serializable {

        private static final long serialVersionUID = 1L;

        private final ServiceErrorCode code;
        private final String displayValue;

        private ServiceErrorDetail(ServiceErrorCode code, String displayValue) {
            this.code = code;
            this.displayValue = displayValue;
        }

        public String getDisplayValue() {
            return displayValue;
        }
    }
}
