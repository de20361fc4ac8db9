package com.ralvanex.yam.service.dms.storage;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream for a revision. This is a container so that other attributes of the revision can be provided.
 */
public class RevisionStream implements Closeable {

    private final InputStream inputStream;

    /**
     * Lets callers use try-with-resources, since closing this closes the wrapped stream.
     */
    @Override
    public void close() throws IOException {
        inputStream.close();
    }

    public RevisionStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

}
