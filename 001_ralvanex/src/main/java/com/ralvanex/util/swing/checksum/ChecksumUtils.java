package com.ralvanex.util.swing.checksum;

import java.util.zip.CRC32;

/**
 * Checksum helpers.
 */
public final class ChecksumUtils {

    private ChecksumUtils() {
    }

    /**
     * @return the CRC-32 of the data; 0 for null
     */
    public static long crc32(byte[] data) {
        CRC32 crc = new CRC32();
        if (data != null) {
            crc.update(data);
        }
        return crc.getValue();
    }
}
