/* Stand-in for Docmosis (com.docmosis.template.analysis.TemplateAnalysis; commercial engine, not available): yam stores it in @Lob entity fields, so it is Serializable. */
package com.docmosis.template.analysis;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.ToString;

/**
 * The {@code <<field>>} names found in a template, in document order without repeats.
 */
@ToString
public class TemplateAnalysis implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ArrayList<String> fieldNames;

    public TemplateAnalysis(List<String> fieldNames) {
        this.fieldNames = new ArrayList<>(fieldNames);
    }
}
