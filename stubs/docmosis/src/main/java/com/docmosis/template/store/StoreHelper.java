/* Stand-in for Docmosis (com.docmosis.template.store.StoreHelper; commercial engine, not available): only the members yam calls. */
package com.docmosis.template.store;

import com.docmosis.template.TemplateAlreadyExistsException;
import com.docmosis.template.TemplateDetails;
import com.docmosis.template.TemplateStoreException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stores a bare template; a wrapping store (such as ODFAnalyzingStore) adds working copy, analysis and
 * thumbnail.
 */
public final class StoreHelper {

    private StoreHelper() {
    }

    public static TemplateDetails storeTemplate(TemplateIdentifier identifier, InputStream templateIs,
            boolean generateAnalysis, boolean generateThumbnail, TemplateStore store)
            throws IOException, TemplateAlreadyExistsException, TemplateStoreException {
        return store.storeTemplate(identifier, templateIs, null, null, null, generateAnalysis, generateThumbnail,
                null, null);
    }
}
