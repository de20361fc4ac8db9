package com.ralvanex.yam.service.dms.mirror.client;

import com.ralvanex.util.progress.ProgressListener;
import com.ralvanex.yam.model.dms.Document;
import com.ralvanex.yam.model.dms.Revision;
import com.ralvanex.yam.model.dms.mirror.Mirror;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Client-side access to one mirror: a place (a local folder or an SMB share) holding copies of
 * revision files, named by revision id, and their thumbnails.
 *
 * @see com.ralvanex.yam.model.dms.mirror.Mirror
 */
public interface MirrorClient {

    /**
     * Connects the client to its mirror; called once, before any other method.
     */
    void init(Mirror mirror) throws IOException;

    /**
     * Stores the revision's file in the mirror.
     */
    void store(Revision revision) throws IOException;

    /**
     * Adds new documents with their head revision files to the folder.
     */
    <T extends Document> List<T> addDocuments(long folderId, List<T> documents) throws IOException;

    /**
     * Adds a new document with its head revision file to the folder.
     */
    <T extends Document> T addDocument(long folderId, T document) throws IOException;

    /**
     * Adds a new document to the folder and makes its head revision the local working copy.
     */
    <T extends Document> T addDocumentAndWorkingCopy(long folderId, T document) throws IOException;

    /**
     * Adds a revision with its file to the document.
     *
     * @return the document with the new head revision
     */
    Document addRevision(long documentId, Revision revision) throws IOException;

    /**
     * @return the revision's file
     * @throws IOException if the mirror does not hold it
     */
    File getRevision(Revision revision, ProgressListener pl) throws IOException;

    /**
     * Copies the document's head revision into dir.
     *
     * @return the copied file
     */
    File checkout(Document document, File dir, ProgressListener pl) throws IOException;

    /**
     * Stores a thumbnail of the revision made for the given maximum size.
     */
    void storeThumbnail(Revision revision, int maxWidth, int maxHeight, byte[] data) throws IOException;

    /**
     * @return the thumbnail of the revision for the given maximum size
     */
    byte[] getThumbnail(Revision revision, int maxWidth, int maxHeight, ProgressListener pl) throws IOException;
}
