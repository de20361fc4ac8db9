/* Part of the Docmosis stand-in (not a Docmosis class): reads and writes ODF packages and finds their <<field>> markers. */
package com.docmosis.odf;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * An ODF document is a zip whose text sits in content.xml (body) and styles.xml (headers, footers).
 */
public final class OdfPackage {

    /** The parts that hold document text. */
    public static final List<String> TEXT_PARTS = List.of("content.xml", "styles.xml");

    /**
     * A {@code <<field>>} as written in the XML: the markers are escaped, and editing may have split the
     * name with markup (e.g. spans), which the name group then contains.
     */
    public static final Pattern FIELD = Pattern.compile("&lt;&lt;((?:[^&<]|<[^>]*>)*?)&gt;&gt;");

    private static final Pattern TAG = Pattern.compile("<[^>]*>");

    private static final String MIMETYPE = "mimetype";

    private static final String THUMBNAIL = "Thumbnails/thumbnail.png";

    private OdfPackage() {
    }

    /**
     * The parts by name in package order; fails when the bytes are not a zip with a content.xml.
     */
    public static Map<String, byte[]> read(byte[] document) throws IOException {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(document))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                parts.put(entry.getName(), zip.readAllBytes());
            }
        }
        if (!parts.containsKey("content.xml")) {
            throw new IOException("Not an ODF document: no content.xml");
        }
        return parts;
    }

    /**
     * Writes the parts back as an ODF package, the mimetype first and uncompressed as ODF requires.
     */
    public static byte[] write(Map<String, byte[]> parts) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            byte[] mimetype = parts.get(MIMETYPE);
            if (mimetype != null) {
                ZipEntry entry = new ZipEntry(MIMETYPE);
                CRC32 crc = new CRC32();
                crc.update(mimetype);
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(mimetype.length);
                entry.setCompressedSize(mimetype.length);
                entry.setCrc(crc.getValue());
                zip.putNextEntry(entry);
                zip.write(mimetype);
                zip.closeEntry();
            }
            for (Map.Entry<String, byte[]> part : parts.entrySet()) {
                if (!part.getKey().equals(MIMETYPE)) {
                    zip.putNextEntry(new ZipEntry(part.getKey()));
                    zip.write(part.getValue());
                    zip.closeEntry();
                }
            }
        }
        return out.toByteArray();
    }

    /**
     * The field name of a FIELD match, with any markup inside it removed.
     */
    public static String fieldName(Matcher field) {
        return TAG.matcher(field.group(1)).replaceAll("").trim();
    }

    /**
     * The distinct field names of the text parts, in order.
     */
    public static List<String> fieldNames(Map<String, byte[]> parts) {
        Set<String> names = new LinkedHashSet<>();
        for (String part : TEXT_PARTS) {
            byte[] xml = parts.get(part);
            if (xml != null) {
                Matcher m = FIELD.matcher(new String(xml, StandardCharsets.UTF_8));
                while (m.find()) {
                    String name = fieldName(m);
                    if (!name.isEmpty()) {
                        names.add(name);
                    }
                }
            }
        }
        return new ArrayList<>(names);
    }

    /**
     * The preview image the office suite saved in the document, or a blank page-shaped PNG when there is
     * none.
     */
    public static byte[] thumbnail(Map<String, byte[]> parts) throws IOException {
        byte[] saved = parts.get(THUMBNAIL);
        if (saved != null) {
            return saved;
        }
        BufferedImage image = new BufferedImage(181, 256, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
