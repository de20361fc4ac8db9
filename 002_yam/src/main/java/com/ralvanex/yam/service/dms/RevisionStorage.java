/*
 * Declares the storage contract for DMS documents and revisions: storing a revision, attaching
 * documents or revisions under a numeric id, returning revision content or a checked-out copy as
 * files, and producing sized thumbnails. Every method can throw IOException.
 */
package com.ralvanex.yam.service.dms;

import com.ralvanex.util.progress.ProgressListener;
import com.ralvanex.yam.model.dms.Document;
import com.ralvanex.yam.model.dms.Revision;

import java.io.File;
import java.io.IOException;
import java.util.List;

public interface RevisionStorage {

    void store(Revision revision) throws IOException;
    
    <T extends Document> List<T> addDocuments(long id ,List<T> d) throws IOException;
    
    <T extends Document> T addDocument(long id ,T d) throws IOException;
    
    <T extends Document> T addRevision(long id, Revision r) throws IOException;
    
    /**
     * The file-returning and thumbnail methods take a ProgressListener, which lets callers follow
     * long-running transfers.
     */
    File getRevision(Revision r, ProgressListener listener) throws IOException;
    
    File checkout(Document d, File directory, ProgressListener listener) throws IOException;
    
    /**
     * Width and height are passed in by the caller, and the result is returned as a byte array
     * rather than a file.
     */
    byte[] getThumbnail(Revision revision, int width,int height,ProgressListener listener) throws IOException;

    <T extends Document> T addDocumentAndWorkingCopy(long parentId, T d) throws IOException;

}
