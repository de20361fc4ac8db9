package com.ralvanex.util.email;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.io.IOUtils;

/**
 * An email: sender, recipients, subject, an HTML body with inline images and attachments. Sent
 * with OutgoingEmailService.
 */
@Getter
public class Email {

    @Setter
    private String from;

    private final List<String> to = new ArrayList<>();

    private final List<String> cc = new ArrayList<>();

    private final List<String> bcc = new ArrayList<>();

    @Setter
    private String subject;

    /**
     * The HTML body, null when none is set.
     */
    @Setter
    private String htmlBody;

    /**
     * Images referenced by the HTML body, by their path inside the zipped content.
     */
    private final Map<String, byte[]> inlineImages = new LinkedHashMap<>();

    private final List<ByteArrayAttachment> attachments = new ArrayList<>();

    /**
     * Sets the body from a zip holding an .html page (UTF-8) and the files it references, such
     * as images.
     *
     * @param zip the zipped HTML page and its files
     * @throws IOException if the zip can not be read
     * @throws IllegalArgumentException if the zip holds no .html entry
     */
    public void setZippedContent(byte[] zip) throws IOException {
        String htmlName = null;
        Map<String, byte[]> entries = new LinkedHashMap<>();
        try (ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(zip))) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                String name = entry.getName();
                entries.put(name, IOUtils.toByteArray(zis));
                if (htmlName == null && (name.toLowerCase().endsWith(".html") || name.toLowerCase().endsWith(".htm"))) {
                    htmlName = name;
                }
            }
        }
        if (htmlName == null) {
            throw new IllegalArgumentException("The zipped content holds no .html file");
        }
        this.htmlBody = new String(entries.remove(htmlName), StandardCharsets.UTF_8);
        // the page refers to its files relative to its own folder in the zip
        String dir = htmlName.contains("/") ? htmlName.substring(0, htmlName.lastIndexOf('/') + 1) : "";
        this.inlineImages.clear();
        for (Map.Entry<String, byte[]> e : entries.entrySet()) {
            String name = e.getKey().startsWith(dir) ? e.getKey().substring(dir.length()) : e.getKey();
            this.inlineImages.put(name, e.getValue());
        }
    }

    @Override
    public String toString() {
        return "Email{from=" + from + ", to=" + to + ", cc=" + cc + ", bcc=" + bcc + ", subject=" + subject
                + ", inlineImages=" + inlineImages.keySet() + ", attachments=" + attachments + "}";
    }
}
