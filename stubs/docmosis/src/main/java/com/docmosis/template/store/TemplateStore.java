/* Stand-in for Docmosis (com.docmosis.template.store.TemplateStore; commercial engine, not available): only the members the stand-in engine calls. */
package com.docmosis.template.store;

import com.docmosis.template.Template;
import com.docmosis.template.TemplateAlreadyExistsException;
import com.docmosis.template.TemplateDetails;
import com.docmosis.template.TemplateNotFoundException;
import com.docmosis.template.TemplateStoreException;
import com.docmosis.template.analysis.TemplateAnalysis;

import java.io.IOException;
import java.io.InputStream;

/**
 * Where the engine keeps templates and reads them back for rendering.
 */
public interface TemplateStore {

    /**
     * Stores a template with its working copy, analysis and thumbnail (streams may be null when not
     * produced).
     */
    TemplateDetails storeTemplate(TemplateIdentifier identifier, InputStream templateIs,
            InputStream workingTemplateIs, TemplateAnalysis analysis, InputStream thumbnailIs,
            boolean generateAnalysis, boolean generateThumbnail, String description, String category)
            throws IOException, TemplateAlreadyExistsException, TemplateStoreException;

    /**
     * The template to render, or null when the store has none by that name.
     */
    Template getTemplate(TemplateIdentifier identifier)
            throws IOException, TemplateNotFoundException, TemplateStoreException;
}
