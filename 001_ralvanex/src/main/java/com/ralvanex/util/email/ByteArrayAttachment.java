/*
 * Pairs a file name with its bytes; OutgoingEmailService derives the MIME type from the name.
 */
package com.ralvanex.util.email;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * An email attachment held in memory.
 */
@Getter
@AllArgsConstructor
public class ByteArrayAttachment implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String fileName;
    private final byte[] content;

    @Override
    public String toString() {
        // A null content is shown as 0 bytes instead of failing.
        return "ByteArrayAttachment{" + fileName + ", " + (content == null ? 0 : content.length) + " bytes}";
    }
}
