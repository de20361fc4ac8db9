/* Stand-in for Docmosis (com.docmosis.template.TemplateStoreException; commercial engine, not available): only the members yam calls. */
package com.docmosis.template;

/**
 * Thrown when a template store failed.
 */
public class TemplateStoreException extends Exception {

    private static final long serialVersionUID = 1L;

    public TemplateStoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
