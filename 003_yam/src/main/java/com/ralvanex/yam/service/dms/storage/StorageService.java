package com.ralvanex.yam.service.dms.storage;

import com.ralvanex.yam.model.dms.Revision;

import java.io.IOException;

/**
 * Stores the files used by the system
 */
public interface StorageService {

    /**
     * Read the bytes from the file store for {@code revision}
     *
     * @param revision the revision for the file
     * @return Read byte[]
     * @throws IOException If there's an IO exception
     */
    public byte[] getRevisionBytes(Revision revision) throws IOException;

    /**
     * Stream the contents of the file store at {@code hash}
     *
     * @param hash the hash of the revision file to get
     * @return the stream or null if there's no such file
     *
     */
    public RevisionStream getRevisionStream(String hash);

    /**
     * Stream the contents of the file store for {@code revision}
     *
     * @param revision the revision for the file
     * @return the stream or null if there's no such file
     *
     */
    public RevisionStream getRevisionStream(Revision revision);

    /**
     * Stream the contents of the thumbnail for {@code revision}
     *
     * @param revision the revision for whom to get the thumbnail
     * @param width the desired width
     * @param height the desired height
     *
     * @return the stream or null if there's no such file
     *
     */
    public RevisionStream getThumbnailStream(Revision revision, int width, int height);


}
