/* Stand-in for Docmosis (com.docmosis.template.store.TemplateIdentifier; commercial engine, not available): only the members yam calls. */
package com.docmosis.template.store;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Names a template in a template store.
 */
@Getter
@ToString
@EqualsAndHashCode
public class TemplateIdentifier implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    public TemplateIdentifier(String name) {
        this.name = name;
    }
}
