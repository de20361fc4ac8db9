package com.ralvanex.util.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.compress.compressors.CompressorException;
import org.apache.commons.compress.compressors.CompressorStreamFactory;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Compression of streams and files with a CompressionType, backed by commons-compress.
 */
public final class RalvanexCompressionUtils {

    private static final Logger log = LoggerFactory.getLogger(RalvanexCompressionUtils.class);

    /**
     * Name of the HTTP header and JMS property that carries the CompressionType name.
     */
    public static final String HEADER = "RalvanexCompression";

    private static final CompressorStreamFactory FACTORY = new CompressorStreamFactory();

    private RalvanexCompressionUtils() {
    }

    /**
     * Compresses the file into a new temporary file (deleted on exit).
     *
     * @return the compressed file, or the given file itself for NONE
     */
    public static File compress(CompressionType type, File file) throws IOException, CompressorException {
        if (type == null || type == CompressionType.NONE) {
            return file;
        }
        File ret = File.createTempFile(file.getName() + "-", "." + type.name().toLowerCase());
        ret.deleteOnExit();
        try (InputStream in = new FileInputStream(file);
                OutputStream out = newCompressingOutputStream(type, new BufferedOutputStream(new FileOutputStream(ret)))) {
            IOUtils.copy(in, out);
        }
        log.debug("Compressed {} ({} bytes) to {} ({} bytes) with {}", file, file.length(), ret, ret.length(), type);
        return ret;
    }

    /**
     * @return a stream that decompresses the given one, or the stream itself for NONE
     */
    public static InputStream newUncompressingInputStream(CompressionType type, InputStream in) throws IOException, CompressorException {
        if (type == null || type == CompressionType.NONE) {
            return in;
        }
        return FACTORY.createCompressorInputStream(type.getCompressorName(), new BufferedInputStream(in));
    }

    /**
     * @return a stream that compresses into the given one (closing it finishes the compressed
     * data), or the stream itself for NONE
     */
    public static OutputStream newCompressingOutputStream(CompressionType type, OutputStream out) throws CompressorException {
        if (type == null || type == CompressionType.NONE) {
            return out;
        }
        return FACTORY.createCompressorOutputStream(type.getCompressorName(), out);
    }

    /**
     * @return the CompressionType named by the request's {@value #HEADER} header, null if absent
     */
    public static CompressionType readHeader(HttpServletRequest request) {
        String value = request.getHeader(HEADER);
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        return CompressionType.valueOf(value.trim());
    }
}
