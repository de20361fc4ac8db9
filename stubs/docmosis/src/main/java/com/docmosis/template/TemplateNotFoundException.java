/* Stand-in for Docmosis (com.docmosis.template.TemplateNotFoundException; commercial engine, not available): only the members yam calls. */
package com.docmosis.template;

/**
 * Thrown when a store has no template of the requested name.
 */
public class TemplateNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    public TemplateNotFoundException(String message) {
        super(message);
    }
}
