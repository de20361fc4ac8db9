/*
 * Finds a MIME type for a byte array or a file, first from the file name's extension and then,
 * only if that gives nothing, from the leading bytes of the content, falling back to
 * DEFAULT_MIME_TYPE. Name lookup checks the class's own extension table before the JDK's file name
 * map. Content lookup checks a few byte signatures before the JDK's stream guess. The File variant
 * reads at most HEADER_SIZE bytes. isCompressed lowercases a type, drops its parameters and checks
 * it against a fixed set and a few type prefixes.
 */
package com.ralvanex.util.mime;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;

/**
 * MIME type detection by file name and content.
 */
public final class MimeUtils {

    /**
     * Returned when neither the name nor the content gives a type; it is not in COMPRESSED, so
     * such files count as not compressed.
     */
    public static final String DEFAULT_MIME_TYPE = "application/octet-stream";

    /**
     * Bytes read from a file for content detection.
     */
    private static final int HEADER_SIZE = 4096;

    /**
     * Maps a lowercase extension without the dot to its type; filled once by the static block and
     * consulted before the JDK's file name map, so its entries take precedence there.
     */
    private static final Map<String, String> BY_EXTENSION = new HashMap<>();

    /**
     * Types whose content is already compressed.
     */
    private static final Set<String> COMPRESSED = new HashSet<>(Arrays.asList(
            "application/zip", "application/gzip", "application/x-gzip", "application/x-bzip2",
            "application/x-xz", "application/x-7z-compressed", "application/x-rar-compressed",
            "application/vnd.rar", "application/java-archive", "application/x-compress",
            "image/jpeg", "image/png", "image/gif", "image/webp", "audio/mpeg", "audio/mp4", "audio/ogg"));

    static {
        // Each row is {extension, type}; extensions must be lowercase because byName lowercases
        // before lookup, and a repeated extension would keep only its last row.
        String[][] types = {
            {"pdf", "application/pdf"},
            {"doc", "application/msword"},
            {"dot", "application/msword"},
            {"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
            {"dotx", "application/vnd.openxmlformats-officedocument.wordprocessingml.template"},
            {"xls", "application/vnd.ms-excel"},
            {"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
            {"ppt", "application/vnd.ms-powerpoint"},
            {"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
            {"odt", "application/vnd.oasis.opendocument.text"},
            {"ott", "application/vnd.oasis.opendocument.text-template"},
            {"ods", "application/vnd.oasis.opendocument.spreadsheet"},
            {"odp", "application/vnd.oasis.opendocument.presentation"},
            {"odg", "application/vnd.oasis.opendocument.graphics"},
            {"rtf", "application/rtf"},
            {"txt", "text/plain"},
            {"csv", "text/csv"},
            {"htm", "text/html"},
            {"html", "text/html"},
            {"xml", "application/xml"},
            {"json", "application/json"},
            {"msg", "application/vnd.ms-outlook"},
            {"eml", "message/rfc822"},
            {"jpg", "image/jpeg"},
            {"jpeg", "image/jpeg"},
            {"png", "image/png"},
            {"gif", "image/gif"},
            {"bmp", "image/bmp"},
            {"tif", "image/tiff"},
            {"tiff", "image/tiff"},
            {"webp", "image/webp"},
            {"svg", "image/svg+xml"},
            {"zip", "application/zip"},
            {"jar", "application/java-archive"},
            {"gz", "application/gzip"},
            {"tgz", "application/gzip"},
            {"bz2", "application/x-bzip2"},
            {"xz", "application/x-xz"},
            {"7z", "application/x-7z-compressed"},
            {"rar", "application/vnd.rar"},
            {"mp3", "audio/mpeg"},
            {"mp4", "video/mp4"},
            {"wav", "audio/x-wav"}
        };
        for (String[] t : types) {
            BY_EXTENSION.put(t[0], t[1]);
        }
    }

    private MimeUtils() {
    }

    /**
     * @param fileName the file name, "" if unknown (the content decides then)
     * @return the type by file extension, else by content, else {@value #DEFAULT_MIME_TYPE}
     */
    public static String getMimeType(byte[] data, String fileName) throws IOException {
        // The name wins over the content: a file called "a.pdf" that holds zip bytes is reported
        // as application/pdf.
        String type = byName(fileName);
        // With no usable name and null data, sniffing is skipped and the default is returned.
        if (type == null && data != null) {
            type = byContent(data);
        }
        return type != null ? type : DEFAULT_MIME_TYPE;
    }

    public static String getMimeType(File f) throws IOException {
        String type = byName(f.getName());
        if (type == null) {
            byte[] header;
            try (InputStream in = Files.newInputStream(f.toPath())) {
                header = new byte[HEADER_SIZE];
                int n = 0;
                int r;
                // read may return fewer bytes than requested, so the loop continues until the
                // buffer is full or the stream ends (read returns -1).
                while (n < header.length && (r = in.read(header, n, header.length - n)) > 0) {
                    n += r;
                }
                // Trims the buffer to the bytes actually read so the length check in startsWith
                // sees the real size; an empty file gives an empty array that matches no
                // signature.
                header = Arrays.copyOf(header, n);
            }
            type = byContent(header);
        }
        return type != null ? type : DEFAULT_MIME_TYPE;
    }

    public static boolean isCompressed(File f) throws IOException {
        // The file is opened only when its name gives no type.
        return isCompressed(getMimeType(f));
    }

    /**
     * @return true for archives, JPEG/PNG/GIF images, audio/video and the zip-based office formats
     */
    public static boolean isCompressed(String mimeType) {
        if (mimeType == null) {
            return false;
        }
        // Normalises e.g. "Image/PNG; charset=x" to "image/png" so it matches the set.
        String t = mimeType.toLowerCase();
        int semicolon = t.indexOf(';');
        if (semicolon > -1) {
            t = t.substring(0, semicolon).trim();
        }
        // The prefix checks cover every video subtype and the zip-based office formats, which are
        // not listed in the set.
        return COMPRESSED.contains(t)
                || t.startsWith("video/")
                || t.startsWith("application/vnd.openxmlformats-officedocument.")
                || t.startsWith("application/vnd.oasis.opendocument.");
    }

    private static String byName(String fileName) {
        if (fileName == null || fileName.isEmpty()) {
            return null;
        }
        // The extension is the text after the last dot: "data.tar.gz" gives "gz" and so
        // application/gzip, "README" gives "" and so null.
        String ext = FilenameUtils.getExtension(fileName).toLowerCase();
        if (ext.isEmpty()) {
            return null;
        }
        String type = BY_EXTENSION.get(ext);
        // Extensions missing from the table fall through to the JDK's map, which may itself return
        // null.
        return type != null ? type : URLConnection.getFileNameMap().getContentTypeFor(fileName);
    }

    private static String byContent(byte[] data) throws IOException {
        // The first matching signature wins; a .docx without its name is detected by the zip
        // signature as application/zip, which isCompressed still accepts.
        if (startsWith(data, '%', 'P', 'D', 'F')) {
            return "application/pdf";
        }
        if (startsWith(data, 'P', 'K', 3, 4)) {
            return "application/zip";
        }
        if (startsWith(data, 0x1f, 0x8b)) {
            return "application/gzip";
        }
        if (startsWith(data, 'B', 'M')) {
            return "image/bmp";
        }
        if (startsWith(data, 'I', 'I', '*', 0) || startsWith(data, 'M', 'M', 0, '*')) {
            return "image/tiff";
        }
        // Content not matched here goes to the JDK's guess; a null result makes the callers return
        // the default.
        return URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(data));
    }

    private static boolean startsWith(byte[] data, int... magic) {
        // Data shorter than the signature cannot match, and this check keeps the loop below within
        // the array.
        if (data.length < magic.length) {
            return false;
        }
        for (int i = 0; i < magic.length; i++) {
            // Masking turns the signed byte into 0..255: 0x8b is stored as -117, and -117 & 0xff
            // is 139, which equals the int constant 0x8b.
            if ((data[i] & 0xff) != magic[i]) {
                return false;
            }
        }
        return true;
    }
}
