/* Stand-in for Docmosis (com.docmosis.template.store.openoffice.ODFAnalyzingStore; commercial engine, not available): only the members yam calls. */
package com.docmosis.template.store.openoffice;

import com.docmosis.odf.OdfPackage;
import com.docmosis.template.Template;
import com.docmosis.template.TemplateAlreadyExistsException;
import com.docmosis.template.TemplateDetails;
import com.docmosis.template.TemplateNotFoundException;
import com.docmosis.template.TemplateStoreException;
import com.docmosis.template.analysis.TemplateAnalysis;
import com.docmosis.template.store.TemplateIdentifier;
import com.docmosis.template.store.TemplateStore;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps a store: checks that the template is an ODF document, lists its fields and takes its thumbnail,
 * then hands template, working copy, analysis and thumbnail to the wrapped store.
 */
public class ODFAnalyzingStore implements TemplateStore {

    private static final Logger log = LoggerFactory.getLogger(ODFAnalyzingStore.class);

    private final TemplateStore store;

    public ODFAnalyzingStore(TemplateStore store) {
        this.store = store;
    }

    /**
     * The working copy is the template as uploaded; the given working copy, analysis and thumbnail are
     * replaced by the ones produced here.
     */
    @Override
    public TemplateDetails storeTemplate(TemplateIdentifier identifier, InputStream templateIs,
            InputStream workingTemplateIs, TemplateAnalysis analysis, InputStream thumbnailIs,
            boolean generateAnalysis, boolean generateThumbnail, String description, String category)
            throws IOException, TemplateAlreadyExistsException, TemplateStoreException {
        byte[] template = templateIs.readAllBytes();
        Map<String, byte[]> parts;
        try {
            parts = OdfPackage.read(template);
        } catch (IOException e) {
            throw new TemplateStoreException("Template " + identifier.getName() + " is not an ODF document", e);
        }
        TemplateAnalysis newAnalysis = generateAnalysis ? new TemplateAnalysis(OdfPackage.fieldNames(parts)) : null;
        byte[] thumbnail = generateThumbnail ? OdfPackage.thumbnail(parts) : null;
        log.debug("Analysed template {}: {}", identifier.getName(), newAnalysis);
        return store.storeTemplate(identifier, new ByteArrayInputStream(template), new ByteArrayInputStream(template),
                newAnalysis, thumbnail == null ? null : new ByteArrayInputStream(thumbnail),
                generateAnalysis, generateThumbnail, description, category);
    }

    @Override
    public Template getTemplate(TemplateIdentifier identifier)
            throws IOException, TemplateNotFoundException, TemplateStoreException {
        return store.getTemplate(identifier);
    }
}
