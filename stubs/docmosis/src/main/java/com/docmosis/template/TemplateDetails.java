/* Stand-in for Docmosis (com.docmosis.template.TemplateDetails; commercial engine, not available): only the members yam calls. */
package com.docmosis.template;

import com.docmosis.template.analysis.TemplateAnalysis;
import com.docmosis.template.store.TemplateIdentifier;

import lombok.Getter;
import lombok.ToString;

/**
 * What a store knows about a template: sizes and times of the template and its working copy, and the
 * analysis.
 */
@ToString
public class TemplateDetails {

    private final TemplateIdentifier identifier;
    private final long templateSize;
    private final long templateTime;
    private final long workingTemplateSize;
    private final long workingTemplateTime;
    @Getter
    private final TemplateAnalysis analysis;
    private final String description;

    public TemplateDetails(TemplateIdentifier identifier, long templateSize, long templateTime,
            long workingTemplateSize, long workingTemplateTime, TemplateAnalysis analysis, String description) {
        this.identifier = identifier;
        this.templateSize = templateSize;
        this.templateTime = templateTime;
        this.workingTemplateSize = workingTemplateSize;
        this.workingTemplateTime = workingTemplateTime;
        this.analysis = analysis;
        this.description = description;
    }
}
