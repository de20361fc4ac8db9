/* Stand-in for Docmosis (com.docmosis.template.TemplateAlreadyExistsException; commercial engine, not available): only the members yam calls. */
package com.docmosis.template;

/**
 * Thrown when a template of that name is already stored.
 */
public class TemplateAlreadyExistsException extends Exception {

    private static final long serialVersionUID = 1L;
}
