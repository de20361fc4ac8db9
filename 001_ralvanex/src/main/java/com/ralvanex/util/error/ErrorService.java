/*
 * Turns an ErrorDetail into a zip held in memory, writes it under a generated name, and then
 * optionally mails the same bytes. The file is written first, and a write failure stops lodge
 * before any mail attempt. A mail failure, by contrast, is raised after the zip is already on
 * disk. The settings come from the injected RalvanexUtilConfig.
 */
package com.ralvanex.util.error;

import com.ralvanex.util.config.OutgoingEmailConfig;
import com.ralvanex.util.config.internal.RalvanexUtilConfig;
import com.ralvanex.util.email.ByteArrayAttachment;
import com.ralvanex.util.email.Email;
import com.ralvanex.util.email.OutgoingEmailService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lodges error reports: each report is written as a zip (report.txt plus the screenshots) to
 * the lodgement directory and, when a lodgement address is configured, mailed to it. See
 * RalvanexUtilConfig for the settings. Nothing here logs at ERROR level, as that would report
 * again.
 */
@ApplicationScoped
public class ErrorService {

    private static final Logger log = LoggerFactory.getLogger(ErrorService.class);

    @Inject
    private RalvanexUtilConfig config;

    public void lodge(ErrorDetail error) throws ErrorLodgementException {
        // The name is the timestamp, then the lower-cased side if present, then the first 8
        // characters of a random UUID. For example, a Server report becomes
        // error-<yyyyMMdd-HHmmss>-server-<8 hex chars>. The UUID part keeps reports lodged in the
        // same second apart.
        String name = "error-" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(error.getTimestamp()) + "-"
                + (error.getSide() != null ? error.getSide().toLowerCase() + "-" : "") + UUID.randomUUID().toString().substring(0, 8);
        byte[] zip;
        try {
            zip = toZip(error);
            File dir = config.getErrorLodgementDirectory();
            // This creates any missing parent directories and does nothing when they already
            // exist.
            Files.createDirectories(dir.toPath());
            File file = new File(dir, name + ".zip");
            Files.write(file.toPath(), zip);
            log.info("Error report {} lodged at {}", error, file);
        } catch (IOException e) {
            throw new ErrorLodgementException("Could not write error report " + error, e);
        }

        String to = config.getErrorLodgementEmail();
        // A null, blank or whitespace-only address means the report is only written to disk.
        if (to != null && !to.trim().isEmpty()) {
            try {
                OutgoingEmailConfig emailConfig = config.getErrorLodgementEmailConfig();
                Email email = new Email();
                // Without a configured sender, the recipient address is used as the sender.
                email.setFrom(emailConfig.getFrom() != null ? emailConfig.getFrom() : to.trim());
                email.getTo().add(to.trim());
                email.setSubject("Error report: " + (error.getAbout() != null ? error.getAbout().getAppNameWithEnvironmentIfNotProd() : "")
                        + " " + error.getSide() + " " + (error.getAppUserName() != null ? error.getAppUserName() : ""));
                // The "&" is replaced first, so the ampersands of the "&lt;" and "&gt;" entities
                // added afterwards are not escaped a second time.
                email.setHtmlBody("<html><body><pre>" + error.toReportString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</pre></body></html>");
                email.getAttachments().add(new ByteArrayAttachment(name + ".zip", zip));
                new OutgoingEmailService(emailConfig).sendEmail(email);
                log.info("Error report {} mailed to {}", error, to);
            } catch (Exception e) {
                // Any failure while building or sending the mail, runtime ones included, is
                // wrapped in the same checked exception.
                throw new ErrorLodgementException("Could not mail error report " + error + " to " + to, e);
            }
        }
    }

    private static byte[] toZip(ErrorDetail error) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Closing the ZipOutputStream writes the archive's central directory. That is why
        // toByteArray runs only after the try block; reading earlier would give an incomplete zip.
        try (ZipOutputStream zos = new ZipOutputStream(baos)) {
            zos.putNextEntry(new ZipEntry("report.txt"));
            zos.write(error.toReportString().getBytes(StandardCharsets.UTF_8));
            zos.closeEntry();
            // Screenshots are numbered from 1 in list order: screenshot-1.png, screenshot-2.png
            // and so on.
            int i = 1;
            for (byte[] png : error.getScreenshots()) {
                zos.putNextEntry(new ZipEntry("screenshot-" + i++ + ".png"));
                zos.write(png);
                zos.closeEntry();
            }
        }
        return baos.toByteArray();
    }
}
