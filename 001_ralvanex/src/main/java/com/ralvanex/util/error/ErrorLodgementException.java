package com.ralvanex.util.error;

/**
 * An error report could not be lodged.
 */
public class ErrorLodgementException extends Exception {

    private static final long serialVersionUID = 1L;

    public ErrorLodgementException(String message, Throwable cause) {
        super(message, cause);
    }
}
