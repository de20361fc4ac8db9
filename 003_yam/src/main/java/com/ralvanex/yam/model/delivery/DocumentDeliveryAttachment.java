package com.ralvanex.yam.model.delivery;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import lombok.Getter;

/**
 * A file attached to an email delivery. Not persisted: it lives in the transient attachment list
 * of its {@link DocumentDelivery}.
 */
@Getter
public class DocumentDeliveryAttachment implements Serializable {

    private final DocumentDelivery documentDelivery;

    /**
     * The name the attachment has in the email.
     */
    private final String fileName;

    /**
     * Where the content is read from, on the machine that made the attachment.
     */
    private final String filePath;

    private byte[] content;

    public DocumentDeliveryAttachment(DocumentDelivery documentDelivery, String fileName, String filePath) {
        this.documentDelivery = documentDelivery;
        this.fileName = fileName;
        this.filePath = filePath;
    }

    /**
     * Reads the file at filePath on the first call and keeps the bytes.
     *
     * @throws UncheckedIOException if the file cannot be read
     */
    public byte[] getContent() {
        if (content == null) {
            try {
                content = Files.readAllBytes(Paths.get(filePath));
            } catch (IOException e) {
                throw new UncheckedIOException("Could not read attachment " + filePath, e);
            }
        }
        return content;
    }

    /**
     * The content is read before writing, so the bytes travel with the attachment; the path means
     * nothing on the receiving side.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        getContent();
        out.defaultWriteObject();
    }
}
