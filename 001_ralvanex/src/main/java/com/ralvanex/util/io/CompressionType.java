package com.ralvanex.util.io;

import org.apache.commons.compress.compressors.CompressorStreamFactory;

/**
 * Compression applied to streamed data. The constant name travels in the
 * {@code RalvanexCompression} HTTP header or JMS property.
 */
public enum CompressionType {

    NONE(null),
    GZIP(CompressorStreamFactory.GZIP),
    DEFLATE(CompressorStreamFactory.DEFLATE),
    BZIP2(CompressorStreamFactory.BZIP2);

    private final String compressorName;

    CompressionType(String compressorName) {
        this.compressorName = compressorName;
    }

    /**
     * @return the commons-compress compressor name, null for NONE
     */
    public String getCompressorName() {
        return compressorName;
    }
}
