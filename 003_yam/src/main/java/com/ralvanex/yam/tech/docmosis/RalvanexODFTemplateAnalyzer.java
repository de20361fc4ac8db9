package com.ralvanex.yam.tech.docmosis;

import com.docmosis.template.TemplateAlreadyExistsException;
import com.docmosis.template.TemplateDetails;
import com.docmosis.template.TemplateStoreException;
import com.docmosis.template.analysis.TemplateAnalysis;
import com.docmosis.template.store.StoreHelper;
import com.docmosis.template.store.TemplateIdentifier;
import com.docmosis.template.store.openoffice.ODFAnalyzingStore;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.Validate;

/**
 * ODF Template analysyser that performs the template analysis without storing the template
 *
 */

public class RalvanexODFTemplateAnalyzer {
    
    /**
     * Filled only by the DummyTemplateStore callback during construction; they stay null if the
     * store call never reaches it.
     */
    private TemplateAnalysis analysis;
    private byte[] thumnbail;
    private byte[] workingTemplate;

    /**
     * Assuming that the template is a zip version of a docmosis ODF template, this method captures a
     * modified version of the template together with an analysis and a thumbnail.
     *
     * @param template the docmosis ODF template
     */
    public RalvanexODFTemplateAnalyzer(byte[] template) throws Exception {

        // Fails with this message before any analysis is attempted.
        Validate.notNull(template, "byte array is required");

        // Perform the anaysis

        StoreHelper.storeTemplate(new TemplateIdentifier("dummy"), new ByteArrayInputStream(template), true, true,
                new ODFAnalyzingStore(new DummyTemplateStore()));

    }

    public TemplateAnalysis getAnalysis() {
        return analysis;
    }

    public byte[] getThumnbail() {
        return thumnbail;
    }

    public byte[] getWorkingTemplate() {
        return workingTemplate;
    }

    /**
     * We don't want to store the template, just analyze it, so we use a dummy to hang on to the output template and
     * thumbnail
     */
    private class DummyTemplateStore extends TemplateStoreAdapter {

        /**
         * Both overloads do the same capture, so the output is kept whichever one the analyzing
         * store calls.
         */
        @Override
        public TemplateDetails storeTemplate(TemplateIdentifier id, InputStream templateIs,
                InputStream workingTemplateIs,
                TemplateAnalysis analysis, InputStream thumbnailIs, boolean generateAnalysis, boolean generateThumbnail,
                String contentType, String fileName, boolean active)
                throws IOException, TemplateAlreadyExistsException, TemplateStoreException
        {

            // Set the values in the enclosing type

            RalvanexODFTemplateAnalyzer.this.workingTemplate = IOUtils.toByteArray(workingTemplateIs);
            // Qualified with the outer class because the parameter named analysis shadows the
            // field.
            RalvanexODFTemplateAnalyzer.this.analysis = analysis;
            RalvanexODFTemplateAnalyzer.this.thumnbail = IOUtils.toByteArray(thumbnailIs);

            // Nothing is persisted, so there are no TemplateDetails to return.
            return null;
        }

        @Override
        public TemplateDetails storeTemplate(TemplateIdentifier id, InputStream templateIs, InputStream workingTemplateIs,
                TemplateAnalysis analysis, InputStream thumbnailIs, boolean generateAnalysis, boolean generateThumbnail,
                String contentType, String fileName) throws IOException, TemplateAlreadyExistsException, TemplateStoreException
        {

            // Set the values in the enclosing type

            RalvanexODFTemplateAnalyzer.this.workingTemplate = IOUtils.toByteArray(workingTemplateIs);
            RalvanexODFTemplateAnalyzer.this.analysis = analysis;
            RalvanexODFTemplateAnalyzer.this.thumnbail = IOUtils.toByteArray(thumbnailIs);

            return null;
        }
    }

}
