/*
 * Provides a TemplateStore whose every method throws UnsupportedOperationException, so a subclass
 * overrides only the calls it handles and any other call fails at once rather than doing nothing
 * quietly. RalvanexODFTemplateAnalyzer's inner store extends it to capture the working template,
 * analysis and thumbnail that the ODF analyzing store hands on, without keeping anything.
 */
package com.ralvanex.yam.tech.docmosis;

import com.docmosis.template.Template;
import com.docmosis.template.TemplateAlreadyExistsException;
import com.docmosis.template.TemplateDetails;
import com.docmosis.template.TemplateNotFoundException;
import com.docmosis.template.TemplateStoreException;
import com.docmosis.template.analysis.TemplateAnalysis;
import com.docmosis.template.store.TemplateContext;
import com.docmosis.template.store.TemplateIdentifier;
import com.docmosis.template.store.TemplateStore;

import java.io.IOException;
import java.io.InputStream;

/**
 * Template store adapter
 *
 */
public abstract class TemplateStoreAdapter implements TemplateStore {

    /**
     * A subclass must override whichever overload its caller invokes, since the one left alone
     * still throws; this ten-argument form differs only by the trailing active flag.
     */
    public TemplateDetails storeTemplate(TemplateIdentifier identifier, InputStream in,
            InputStream workingIn,
            TemplateAnalysis analysis, InputStream thumbIn, boolean preserveExisting,
            boolean preserveThumbnail, String desc, String category, boolean active)
            throws IOException, TemplateAlreadyExistsException, TemplateStoreException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Same as above without the active flag; RalvanexODFTemplateAnalyzer overrides both so either
     * path is captured.
     */
    public TemplateDetails storeTemplate(TemplateIdentifier identifier, InputStream in,
            InputStream workingIn,
            TemplateAnalysis analysis, InputStream thumbIn, boolean preserveExisting,
            boolean preserveThumbnail, String desc, String category)
            throws IOException, TemplateAlreadyExistsException, TemplateStoreException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Lookups by identifier or context throw as well, so a store built on this adapter cannot hand
     * templates back and only receives them.
     */
    public Template getTemplate(TemplateIdentifier identifier)
            throws IOException, TemplateNotFoundException, TemplateStoreException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public TemplateDetails[] findByContext(TemplateContext context, boolean recurse)
            throws IOException, TemplateStoreException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public InputStream getOriginalTemplate(TemplateIdentifier identifier)
            throws IOException, TemplateNotFoundException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public TemplateAnalysis getTemplateAnalysis(TemplateIdentifier identifier)
            throws IOException, TemplateNotFoundException, TemplateStoreException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The three delete methods throw too, so no subclass inherits a silent no-op removal.
     */
    public void deleteTemplate(TemplateIdentifier identifier)
            throws TemplateStoreException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void deleteTemplates(TemplateContext context, boolean recurse)
            throws TemplateStoreException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void deleteAll()
            throws TemplateStoreException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Throws rather than returning a number, so no caller can read a made-up stored time.
     */
    public long getTemplateStoredTime(TemplateIdentifier id)
            throws TemplateStoreException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
