/* Stand-in for Docmosis (com.docmosis.document.DocumentProcessor; commercial engine, not available): only the members yam calls. */
package com.docmosis.document;

import com.docmosis.document.converter.ConversionFormat;
import com.docmosis.document.converter.ConversionInstruction;
import com.docmosis.odf.OdfPackage;
import com.docmosis.template.Template;
import com.docmosis.template.TemplateNotFoundException;
import com.docmosis.template.TemplateStoreException;
import com.docmosis.template.population.DataProvider;
import com.docmosis.template.store.TemplateIdentifier;
import com.docmosis.template.store.TemplateStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Renders an ODT template: each {@code <<field>>} in the text becomes the DataProvider's value for it
 * (empty when it has none), each paragraph with {@code <<refLookup:field>>} the body of the template
 * that field names, and the filled document is converted with LibreOffice when a format other
 * than ODT is asked for.
 */
public final class DocumentProcessor {

    private static final Logger log = LoggerFactory.getLogger(DocumentProcessor.class);

    private static final String DOCUMENT = "document";

    private static final Pattern TAG = Pattern.compile("<[^>]*>");

    private static final long CONVERSION_TIMEOUT_MINUTES = 5;

    private static final String REF_LOOKUP = "refLookup:";

    private static final int MAX_SUB_DOCUMENT_DEPTH = 10;

    /** The paragraphs and tables of a document body, without its sequence declarations. */
    private static final Pattern BODY_TEXT = Pattern.compile(
            "<office:text(?:\\s[^>]*)?>(?:\\s*<text:sequence-decls>.*?</text:sequence-decls>)?(.*)</office:text>",
            Pattern.DOTALL);

    private DocumentProcessor() {
    }

    public static void renderDoc(RenderRequest request)
            throws IOException, TemplateNotFoundException, TemplateStoreException {
        String name = request.getTemplateIdentifier().getName();
        Map<String, byte[]> parts = OdfPackage.read(read(request.getTemplateStore(), name));
        for (String part : OdfPackage.TEXT_PARTS) {
            byte[] xml = parts.get(part);
            if (xml != null) {
                String expanded = insertSubDocuments(new String(xml, StandardCharsets.UTF_8), request, 0);
                String filled = populate(expanded, request.getDataProvider());
                parts.put(part, filled.getBytes(StandardCharsets.UTF_8));
            }
        }
        byte[] document = OdfPackage.write(parts);

        ConversionInstruction instruction = request.getConversionInstruction();
        ConversionFormat[] formats = instruction == null || instruction.getConversionFormats() == null
                || instruction.getConversionFormats().length == 0
                ? new ConversionFormat[]{ConversionFormat.FORMAT_ODT} : instruction.getConversionFormats();
        boolean compress = formats.length > 1 || (instruction != null && instruction.isCompressingSingleDocument());

        OutputStream out = request.getOutputStream();
        if (!compress) {
            // The converted document only; files beside it (such as HTML images) are dropped.
            out.write(convert(document, formats[0]).values().iterator().next());
        } else {
            ZipOutputStream zip = new ZipOutputStream(out);
            for (ConversionFormat format : formats) {
                for (Map.Entry<String, byte[]> file : convert(document, format).entrySet()) {
                    zip.putNextEntry(new ZipEntry(file.getKey()));
                    zip.write(file.getValue());
                    zip.closeEntry();
                }
            }
            zip.finish();
        }
        out.flush();
        log.debug("Rendered {} as {}", name, List.of(formats));
    }

    private static byte[] read(TemplateStore store, String name)
            throws IOException, TemplateNotFoundException, TemplateStoreException {
        Template template = store.getTemplate(new TemplateIdentifier(name));
        if (template == null) {
            throw new TemplateNotFoundException("Template not found: " + name);
        }
        try (InputStream in = template.getInputStream()) {
            return in.readAllBytes();
        } finally {
            template.cleanup();
        }
    }

    /**
     * Replaces each paragraph holding a {@code <<refLookup:field>>} with the body text of the template
     * named by the field's value (from the same store), so a wrapper template takes in its content
     * template. The sub-document's own automatic styles are not carried over.
     */
    private static String insertSubDocuments(String xml, RenderRequest request, int depth)
            throws IOException, TemplateNotFoundException, TemplateStoreException {
        Matcher m = OdfPackage.FIELD.matcher(xml);
        while (m.find()) {
            String field = OdfPackage.fieldName(m);
            // Only refLookup: fields are expanded here; a static <<ref:name>> sub-document, which
            // Docmosis also inserts, is left for populate to handle as an ordinary field.
            if (!field.startsWith(REF_LOOKUP)) {
                continue;
            }
            if (depth >= MAX_SUB_DOCUMENT_DEPTH) {
                throw new TemplateStoreException("Sub-documents nested too deeply at " + field, null);
            }
            DataProvider data = request.getDataProvider();
            String subName = data == null ? null : data.getString(field.substring(REF_LOOKUP.length()).trim());
            String body = "";
            if (subName == null) {
                log.debug("No template name for {}", field);
            } else {
                String sub = new String(OdfPackage.read(read(request.getTemplateStore(), subName)).get("content.xml"),
                        StandardCharsets.UTF_8);
                Matcher text = BODY_TEXT.matcher(sub);
                body = text.find() ? insertSubDocuments(text.group(1), request, depth + 1) : "";
            }
            int start = Math.max(xml.lastIndexOf("<text:p>", m.start()), xml.lastIndexOf("<text:p ", m.start()));
            int end = xml.indexOf("</text:p>", m.end());
            if (start < 0 || end < 0 || xml.indexOf("</text:p>", start) < m.start()) {
                start = m.start();
                end = m.end();
            } else {
                end += "</text:p>".length();
            }
            xml = xml.substring(0, start) + body + xml.substring(end);
            m = OdfPackage.FIELD.matcher(xml);
            m.region(start + body.length(), xml.length());
        }
        return xml;
    }

    /**
     * Replaces the fields of one XML part. Markup inside a field is kept (after the value) so the XML stays
     * well formed.
     */
    private static String populate(String xml, DataProvider data) {
        // Every matched field is looked up as one plain string; unlike Docmosis, this stub
        // interprets no template directives such as repeating or conditional sections, so such
        // tags are treated as ordinary field names.
        Matcher m = OdfPackage.FIELD.matcher(xml);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String field = OdfPackage.fieldName(m);
            String value = data == null ? null : data.getString(field);
            if (value == null) {
                log.debug("No value for field {}", field);
                value = "";
            }
            StringBuilder tags = new StringBuilder();
            Matcher tag = TAG.matcher(m.group(1));
            while (tag.find()) {
                tags.append(tag.group());
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(escape(value) + tags));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("\r\n", "\n").replace("\n", "<text:line-break/>");
    }

    /**
     * The output files by name, the converted document first.
     */
    private static Map<String, byte[]> convert(byte[] odt, ConversionFormat format) throws IOException {
        Map<String, byte[]> files = new LinkedHashMap<>();
        if (format.getConvertTo() == null) {
            files.put(DOCUMENT + ".odt", odt);
            return files;
        }
        Path dir = Files.createTempDirectory("render");
        try {
            Path input = dir.resolve(DOCUMENT + ".odt");
            Path outDir = Files.createDirectory(dir.resolve("out"));
            Path logFile = dir.resolve("soffice.log");
            Files.write(input, odt);
            // Own profile directory, so conversions can run side by side.
            ProcessBuilder pb = new ProcessBuilder("soffice", "--headless", "--norestore",
                    "-env:UserInstallation=" + dir.resolve("profile").toUri(),
                    "--convert-to", format.getConvertTo(), "--outdir", outDir.toString(), input.toString())
                    .redirectErrorStream(true).redirectOutput(logFile.toFile());
            // Docmosis needs SystemManager.initialise before rendering and converts through the
            // office processes that call starts; this stub checks neither and launches a separate
            // soffice process for each format of each render.
            Process process = pb.start();
            if (!process.waitFor(CONVERSION_TIMEOUT_MINUTES, TimeUnit.MINUTES)) {
                process.destroyForcibly();
                throw new IOException("soffice did not finish converting to " + format + " in time");
            }
            Path main = outDir.resolve(DOCUMENT + "." + format.getExtension());
            if (!Files.exists(main)) {
                throw new IOException("soffice could not convert to " + format + ": "
                        + Files.readString(logFile, StandardCharsets.UTF_8).trim());
            }
            files.put(main.getFileName().toString(), Files.readAllBytes(main));
            try (Stream<Path> others = Files.list(outDir)) {
                for (Path other : others.filter(p -> !p.equals(main)).collect(Collectors.toList())) {
                    files.put(other.getFileName().toString(), Files.readAllBytes(other));
                }
            }
            return files;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while converting to " + format, e);
        } finally {
            try (Stream<Path> all = Files.walk(dir)) {
                all.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }
}
