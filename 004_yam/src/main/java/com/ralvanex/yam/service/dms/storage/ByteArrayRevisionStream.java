/*
 * Exposes an in-memory byte array as a RevisionStream through a ByteArrayInputStream.
 */
package com.ralvanex.yam.service.dms.storage;

import java.io.ByteArrayInputStream;

public class ByteArrayRevisionStream extends RevisionStream{
        public ByteArrayRevisionStream(byte[] barr) {
        super(new ByteArrayInputStream(barr));
    }
}
