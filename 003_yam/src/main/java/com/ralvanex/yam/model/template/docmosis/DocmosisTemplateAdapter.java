/*
 * Wraps an application template so the Docmosis engine can read it through its Template interface.
 * Each constructor fixes an identifier, the working-copy bytes and a TemplateDetails record. Every
 * getter then returns those values, and getAnalysis reads the analysis back out of the details.
 * The bytes are served from memory, so each call to getInputStream opens a fresh stream over the
 * same array, and cleanup has nothing to release.
 */
package com.ralvanex.yam.model.template.docmosis;

import com.ralvanex.yam.model.dms.TemplateDocument;
import com.ralvanex.yam.service.dms.storage.StorageService;
import com.docmosis.template.Template;
import com.docmosis.template.TemplateDetails;
import com.docmosis.template.analysis.TemplateAnalysis;
import com.docmosis.template.store.TemplateIdentifier;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class DocmosisTemplateAdapter implements Template {

    private final TemplateIdentifier templateIdentifier;
    private final byte[] workingTemplate;
    private final TemplateDetails details;

    /**
     * Builds from the application's template. The id's string form becomes the identifier. The
     * details get the full content length and the working-copy length. The last-modified time
     * fills both time arguments, and the final argument is null.
     */
    public DocmosisTemplateAdapter(com.ralvanex.yam.model.template.Template template) {
        this.templateIdentifier = new TemplateIdentifier(template.getId().toString());
        this.details = new TemplateDetails(
                templateIdentifier,
                template.getContent().length,
                template.getLastModified().getTime(),
                template.getWorkingCopy().length,
                template.getLastModified().getTime(),
                template.getAnalysis(),
                null);
        this.workingTemplate = template.getWorkingCopy();

    }

    /**
     * Builds from a stored template document. The first size and both times come from its working
     * revision, the second size from the working copy's byte length, and the stored analysis is
     * reused as is.
     */
    public DocmosisTemplateAdapter(TemplateDocument templateDocument, StorageService storageService) {
        this.templateIdentifier = new TemplateIdentifier(templateDocument.getTemplateId());
        this.workingTemplate = templateDocument.getDocmosisWorkingCopy();
        this.details = new TemplateDetails(
                templateIdentifier,
                templateDocument.getDocmosisWorkingRevision().getFileSize(),
                templateDocument.getDocmosisWorkingRevision().getAddedOn().getTime(),
                templateDocument.getDocmosisWorkingCopy().length,
                templateDocument.getDocmosisWorkingRevision().getAddedOn().getTime(),
                templateDocument.getDocmosisAnalysis(),
                null);

    }

    @Override
    public TemplateIdentifier getId() {
        return templateIdentifier;
    }

    @Override
    public TemplateDetails getDetails() {
        return details;
    }

    @Override
    public TemplateAnalysis getAnalysis() {
        return details.getAnalysis();

    }

    @Override
    public InputStream getInputStream() {
        // Each call returns a new stream, so callers may read the template more than once; all of
        // these streams share the one array.
        return new ByteArrayInputStream(workingTemplate);
    }

    @Override
    public long getLength() {
        return workingTemplate.length;
    }

    @Override
    public void cleanup() {
        // no need to do anything
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public DocmosisTemplateAdapter(TemplateIdentifier templateIdentifier, byte[] workingTemplate, TemplateDetails details) {
        this.templateIdentifier = templateIdentifier;
        this.workingTemplate = workingTemplate;
        this.details = details;
    }
}
