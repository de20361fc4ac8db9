package com.ralvanex.util.compress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Reading and rewriting text entries of in-memory zip files (UTF-8).
 */
public final class ZipUtils {

    private ZipUtils() {
    }

    /**
     * @return the text of the first entry whose name ends with the suffix, null if none does
     */
    public static String getString(byte[] zip, String nameSuffix) throws IOException {
        try (ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(zip))) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                if (!entry.isDirectory() && entry.getName().endsWith(nameSuffix)) {
                    return new String(IOUtils.toByteArray(zis), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    /**
     * @return a copy of the zip in which the first entry whose name ends with the suffix holds
     * the given text; the other entries are copied unchanged
     */
    public static byte[] replaceString(byte[] zip, String nameSuffix, String content) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(zip.length);
        boolean replaced = false;
        try (ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(zip));
                ZipOutputStream zos = new ZipOutputStream(baos)) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                zos.putNextEntry(new ZipEntry(entry.getName()));
                if (!replaced && !entry.isDirectory() && entry.getName().endsWith(nameSuffix)) {
                    zos.write(content.getBytes(StandardCharsets.UTF_8));
                    replaced = true;
                } else {
                    IOUtils.copy(zis, zos);
                }
                zos.closeEntry();
            }
        }
        return baos.toByteArray();
    }
}
