/*
 * Checked application exception: rollback = true makes the container roll back the current
 * transaction when a bean throws it.
 */
package com.ralvanex.yam.service.template.exception;

import javax.ejb.ApplicationException;

@ApplicationException(rollback = true)
public class TemplateInitialisationException extends Exception {

    public TemplateInitialisationException(String message, Throwable cause) {
        super(message, cause);
    }
}
