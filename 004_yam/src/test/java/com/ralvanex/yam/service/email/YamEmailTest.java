/*
 * Sends e-mail through a real SendEmailService to a GreenMail SMTP server started on a free local
 * port for each test. The first test builds a message with YamEmail's fluent methods and checks
 * the recipients, subject suffix and attachment. The second wires EmailService, YamEmail and a
 * DocumentGenerationService with fakes and the shipped templates, then checks the sender, the
 * rendered HTML body and the PDF attachment. SendEmailService must see the overridden port before
 * its init runs.
 */
package com.ralvanex.yam.service.email;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvanex.util.email.ByteArrayAttachment;
import com.ralvanex.yam.model.dms.Revision;
import com.ralvanex.yam.model.dms.TemplateDocument;
import com.ralvanex.yam.model.document.DocumentFormat;
import com.ralvanex.yam.model.template.Template;
import com.ralvanex.yam.model.template.model.LogonDetailsEmail;
import com.ralvanex.yam.model.user.User;
import com.ralvanex.yam.service.document.DocmosisTemplateStore;
import com.ralvanex.yam.service.document.DocumentGenerationService;
import com.ralvanex.yam.service.template.TemplateServiceLocal;
import com.ralvanex.yam.service.user.UserServiceLocal;
import com.ralvanex.yam.tech.ServerConfig;
import com.ralvanex.yam.test.Fakes;
import com.docmosis.SystemManager;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.enterprise.inject.Instance;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A YamEmail built with the fluent methods reaches the SMTP server of the app properties
 * (yam.outgoing.email.*) with its recipients, attachments, rendered body and, outside PROD, the
 * environment suffix on the subject.
 */
class YamEmailTest {

    private GreenMail smtp;

    private ServerConfig config;

    private SendEmailService sender;

    @BeforeEach
    void startSmtp() throws Exception {
        // Port 0 makes the OS choose a free port; the socket is closed again so GreenMail can bind
        // that port.
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        Properties props = Fakes.appProperties();
        // Points the outgoing e-mail settings at the local GreenMail server.
        props.setProperty("yam.outgoing.email.port", String.valueOf(port));
        config = Fakes.serverConfig(props);
        sender = new SendEmailService();
        Fakes.set(sender, "config", config);
        // init reads the config, so it must run after the config field is set.
        Fakes.call(sender, "init");
    }

    @AfterEach
    void stopSmtp() {
        smtp.stop();
    }

    @Test
    void sendsTheBuiltMessageOverSmtp() throws Exception {
        YamEmail email = new YamEmail();
        Fakes.set(email, "config", config);
        Fakes.set(email, "sender", sender);
        byte[] content = "minutes of the meeting".getBytes(StandardCharsets.UTF_8);
        email.from("clerk@localhost")
                .to("anna@localhost", "ben@localhost")
                .cc("carl@localhost")
                .subject("Minutes")
                .attachment(new ByteArrayAttachment("minutes.txt", content))
                .send();

        MimeMessage[] received = smtp.getReceivedMessages();
        // one copy per recipient
        assertEquals(3, received.length);
        MimeMessage m = received[0];
        // the header drops the trailing blank of the suffix
        assertEquals("Minutes ( yam LOCAL environment)", m.getSubject());
        assertEquals("clerk@localhost", m.getFrom()[0].toString());
        // Each delivered copy carries the full headers, so the TO header still lists both
        // addresses.
        assertEquals(2, m.getRecipients(Message.RecipientType.TO).length);
        assertEquals("carl@localhost", m.getRecipients(Message.RecipientType.CC)[0].toString());
        Multipart mp = (Multipart) m.getContent();
        // The message body is part 0 of the multipart; the attachment is part 1.
        Part attachment = mp.getBodyPart(1);
        assertEquals("minutes.txt", attachment.getFileName());
        try (InputStream in = attachment.getInputStream()) {
            assertArrayEquals(content, IOUtils.toByteArray(in));
        }
    }

    /**
     * A user with a contact, as applications subclass User.
     */
    static class Contact extends User {

        @Override
        public String getFullName() {
            // Gives fixed display names for the two user names used here, so the sender and
            // greeting can be checked as text.
            return getUserName().equals("ann") ? "Ann Archer" : "Yam Admin";
        }

        @Override
        public String getEmail() {
            // Derives each address from the user name, e.g. "admin" becomes admin@localhost.
            return getUserName() + "@localhost";
        }
    }

    /**
     * The login details e-mail as UserServiceImpl sends it, from the logged-in administrator: the
     * body rendered from the shipped templates (LOGON_DETAILS in STANDARD_EMAIL), here with a PDF
     * copy of the details attached.
     */
    @Test
    void emailServiceSendsTheRenderedLoginDetails() throws Exception {
        // Docmosis must be initialised before any rendering, as in the other rendering tests.
        SystemManager.initialise();
        Path templates = Path.of("../005_db/src/main/resources/templates");
        User admin = new Contact();
        admin.setUserName("admin");
        Map<String, TemplateDocument> wrappers = new HashMap<>();
        // Both wrapper templates are loaded, which lets the PDF attachment find its document
        // wrapper as well as the e-mail wrapper.
        for (String id : new String[]{"STANDARD_EMAIL", "STANDARD_DOCUMENT"}) {
            String file = id.equals("STANDARD_EMAIL") ? "StandardEmail.odt" : "StandardDocument.odt";
            TemplateDocument td = new TemplateDocument(new Revision(Files.readAllBytes(templates.resolve(file)), file, admin));
            td.setTemplateId(id);
            wrappers.put(id, td);
        }
        Template content = new Template();
        content.setId("LOGON_DETAILS");
        content.setName("Login Details Email");
        content.setContent(Files.readAllBytes(templates.resolve("LogonDetailsEmail.odt")));
        content.checkState();
        // findTemplate returns the content template for its id; every other lookup returns the
        // wrapper keyed by the first argument, or null.
        TemplateServiceLocal templateService = Fakes.fake(TemplateServiceLocal.class, (proxy, method, args) ->
                method.getName().equals("findTemplate") ? (args[0].equals(content.getId()) ? content : null) : wrappers.get(args[0]));
        DocmosisTemplateStore store = new DocmosisTemplateStore();
        Fakes.set(store, "ejb", templateService);
        DocumentGenerationService documents = new DocumentGenerationService();
        Fakes.set(documents, "appConfig", config);
        Fakes.set(documents, "templateStore", store);
        Fakes.set(documents, "templateServiceLocal", templateService);

        YamEmail email = new YamEmail();
        Fakes.set(email, "config", config);
        Fakes.set(email, "sender", sender);
        Fakes.set(email, "documentService", documents);
        // Every call on the fake user service returns the admin, so the message is sent from the
        // admin's name and address.
        Fakes.set(email, "userService", Fakes.fake(UserServiceLocal.class, (proxy, method, args) -> admin));
        EmailService emailService = new EmailService();
        // Each call on the Instance fake, including get, returns the same pre-wired YamEmail, so
        // EmailService sends through the fakes set up above.
        Fakes.set(emailService, "emailFactory", Fakes.fake(Instance.class, (proxy, method, args) -> email));

        User ann = new Contact();
        ann.setUserName("ann");
        ann.setPassword("Qu1et-River");
        // Asking for PDF adds a rendered copy of the details as an attachment next to the HTML
        // body.
        emailService.sendEmail("Login Details", new LogonDetailsEmail(ann, config.getBaseUrl()), ann.getEmail(), DocumentFormat.PDF);

        // There is only one recipient, so exactly one copy is received.
        MimeMessage m = smtp.getReceivedMessages()[0];
        assertEquals("Yam Admin <admin@localhost>", m.getFrom()[0].toString());
        assertEquals("ann@localhost", m.getRecipients(Message.RecipientType.TO)[0].toString());
        Multipart mp = (Multipart) m.getContent();
        // Part 0 is itself a multipart, and its first part holds the HTML text.
        String html = GreenMailUtil.getBody(((Multipart) mp.getBodyPart(0).getContent()).getBodyPart(0));
        for (String expected : new String[]{"Ann Archer", "User name: ann", "Password: Qu1et-River", config.getBaseUrl(), "Yam Admin"}) {
            assertTrue(html.contains(expected), expected + " not in " + html);
        }
        Part pdf = mp.getBodyPart(1);
        assertTrue(pdf.getFileName().endsWith(".pdf"), pdf.getFileName());
        try (InputStream in = pdf.getInputStream()) {
            // PDF files begin with the bytes "%PDF", which is enough to tell the attachment is a
            // PDF.
            assertEquals("%PDF", new String(IOUtils.toByteArray(in), 0, 4, StandardCharsets.US_ASCII));
        }
    }
}
