/* Stand-in for Docmosis (com.docmosis.template.Template; commercial engine, not available): only the members yam calls. */
package com.docmosis.template;

import com.docmosis.template.analysis.TemplateAnalysis;
import com.docmosis.template.store.TemplateIdentifier;

import java.io.Externalizable;
import java.io.InputStream;

/**
 * A template as handed out by a template store for rendering.
 */
public interface Template extends Externalizable {

    TemplateIdentifier getId();

    TemplateDetails getDetails();

    TemplateAnalysis getAnalysis();

    /**
     * The working copy to render from.
     */
    InputStream getInputStream();

    long getLength();

    /**
     * Called once the engine has finished reading the template.
     */
    void cleanup();
}
