/*
 * Turns an Email into a MIME message and delivers it synchronously over SMTP or SMTPS. sendEmail
 * builds session properties from the config, buildMessage assembles a mixed multipart whose first
 * part is the related HTML body from buildBody and whose later parts are the attachments, and only
 * then is a transport opened. The config is the only state and is read on every send, so one
 * instance can send many emails.
 */
package com.ralvanex.util.email;

import com.ralvanex.util.config.OutgoingEmailConfig;

import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.activation.DataHandler;
import javax.activation.FileTypeMap;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends Emails over SMTP with the settings of an OutgoingEmailConfig.
 */
public class OutgoingEmailService {

    private static final Logger log = LoggerFactory.getLogger(OutgoingEmailService.class);

    private final OutgoingEmailConfig config;

    public OutgoingEmailService(OutgoingEmailConfig config) {
        this.config = config;
    }

    /**
     * Sends the email and blocks until the SMTP server accepted it.
     *
     * @throws Exception if the message can not be built or sent
     */
    public void sendEmail(Email email) throws Exception {
        // A new Session is created on each send from the current config; getInstance does not
        // share the default session, so no other code's settings leak in.
        Session session = Session.getInstance(buildSessionProperties());
        MimeMessage message = buildMessage(session, email);
        log.debug("Sending {} through {}:{}", email, config.getHost(), config.getPort());
        // Must match the protocol in buildSessionProperties, because only a transport of that
        // protocol reads the mail.<protocol>.* keys; ssl true gives smtps and keys such as
        // mail.smtps.host.
        String protocol = config.isSsl() ? "smtps" : "smtp";
        try (Transport transport = session.getTransport(protocol)) {
            // Logs in only when a user is set, the same test that sets the auth flag; otherwise
            // null credentials are passed and no login is attempted.
            if (StringUtils.isNotEmpty(config.getUser())) {
                transport.connect(config.getHost(), config.getPort(), config.getUser(), config.getPassword());
            } else {
                transport.connect(config.getHost(), config.getPort(), null, null);
            }
            // The try-with-resources closes the transport even when sending fails.
            transport.sendMessage(message, message.getAllRecipients());
        }
    }

    /**
     * One timeout in millis bounds connecting, reading and writing; the default 30000 allows 30
     * seconds for each.
     */
    private Properties buildSessionProperties() {
        String protocol = config.isSsl() ? "smtps" : "smtp";
        Properties props = new Properties();
        props.put("mail.transport.protocol", protocol);
        props.put("mail." + protocol + ".host", config.getHost());
        props.put("mail." + protocol + ".port", String.valueOf(config.getPort()));
        props.put("mail." + protocol + ".auth", String.valueOf(StringUtils.isNotEmpty(config.getUser())));
        props.put("mail." + protocol + ".starttls.enable", String.valueOf(config.isStarttls()));
        props.put("mail." + protocol + ".connectiontimeout", String.valueOf(config.getTimeout()));
        props.put("mail." + protocol + ".timeout", String.valueOf(config.getTimeout()));
        props.put("mail." + protocol + ".writetimeout", String.valueOf(config.getTimeout()));
        return props;
    }

    private MimeMessage buildMessage(Session session, Email email) throws MessagingException {
        MimeMessage message = new MimeMessage(session);
        // The email's own sender wins over the configured default.
        String from = email.getFrom() != null ? email.getFrom() : config.getFrom();
        if (from == null) {
            throw new IllegalArgumentException("The email has no sender and no default sender is configured: " + email);
        }
        message.setFrom(new InternetAddress(from));
        addRecipients(message, Message.RecipientType.TO, email.getTo());
        addRecipients(message, Message.RecipientType.CC, email.getCc());
        addRecipients(message, Message.RecipientType.BCC, email.getBcc());
        // Checked after all three lists are added, so an email with only Bcc recipients passes,
        // while one whose lists are empty or hold only blank strings is refused before any
        // connection is made.
        if (message.getAllRecipients() == null || message.getAllRecipients().length == 0) {
            throw new IllegalArgumentException("The email has no recipients: " + email);
        }
        message.setSubject(email.getSubject(), "UTF-8");
        message.setSentDate(new Date());

        MimeMultipart mixed = new MimeMultipart("mixed");
        MimeBodyPart bodyPart = new MimeBodyPart();
        bodyPart.setContent(buildBody(email));
        mixed.addBodyPart(bodyPart);

        for (ByteArrayAttachment attachment : email.getAttachments()) {
            MimeBodyPart part = new MimeBodyPart();
            // The attachment's MIME type is guessed from its file name.
            part.setDataHandler(new DataHandler(new ByteArrayDataSource(attachment.getContent(), contentType(attachment.getFileName()))));
            part.setFileName(attachment.getFileName());
            part.setDisposition(Part.ATTACHMENT);
            mixed.addBodyPart(part);
        }
        message.setContent(mixed);
        message.saveChanges();
        return message;
    }

    /**
     * The HTML body with its images as related parts; the image references in the HTML become
     * cid: references.
     */
    private Multipart buildBody(Email email) throws MessagingException {
        MimeMultipart related = new MimeMultipart("related");
        String html = email.getHtmlBody() != null ? email.getHtmlBody() : "";
        MimeBodyPart htmlPart = new MimeBodyPart();
        // Added first so the HTML is the root of the related multipart, but its text is set only
        // after the loop has rewritten the image references.
        related.addBodyPart(htmlPart);
        for (Map.Entry<String, byte[]> image : email.getInlineImages().entrySet()) {
            // A random id per image keeps the Content-IDs unique within the message.
            String cid = UUID.randomUUID().toString();
            // Only quoted references change: src="img/a.png" becomes src="cid:<id>", while the
            // same path unquoted in the text stays; keys must match the HTML exactly, as
            // Email.setZippedContent stores them relative to the page's folder.
            html = html.replace("\"" + image.getKey() + "\"", "\"cid:" + cid + "\"")
                    .replace("'" + image.getKey() + "'", "'cid:" + cid + "'");
            MimeBodyPart imagePart = new MimeBodyPart();
            imagePart.setDataHandler(new DataHandler(new ByteArrayDataSource(image.getValue(), contentType(image.getKey()))));
            imagePart.setContentID("<" + cid + ">");
            imagePart.setDisposition(Part.INLINE);
            // Only the last path segment is kept, so img/logo.png is named logo.png.
            imagePart.setFileName(image.getKey().substring(image.getKey().lastIndexOf('/') + 1));
            related.addBodyPart(imagePart);
        }
        htmlPart.setText(html, "UTF-8", "html");
        return related;
    }

    private static void addRecipients(MimeMessage message, Message.RecipientType type, Collection<String> addresses) throws MessagingException {
        for (String address : addresses) {
            // Blank entries are skipped; one entry may hold several comma-separated addresses,
            // which InternetAddress.parse splits.
            if (StringUtils.isNotBlank(address)) {
                message.addRecipients(type, InternetAddress.parse(address));
            }
        }
    }

    private static String contentType(String fileName) {
        // Lower-casing lets LOGO.PNG match a lower-case extension entry; a null name becomes empty
        // and gets the map's fallback type.
        return FileTypeMap.getDefaultFileTypeMap().getContentType(fileName == null ? "" : fileName.toLowerCase());
    }
}
