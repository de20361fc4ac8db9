package com.ralvanex.yam.service.email;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralvanex.util.email.ByteArrayAttachment;
import com.ralvanex.yam.tech.ServerConfig;
import com.ralvanex.yam.test.Fakes;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.Test;

/**
 * A YamEmail built with the fluent methods reaches the SMTP server of the app properties
 * (yam.outgoing.email.*) with its recipients, attachment and, outside PROD, the environment
 * suffix on the subject.
 */
class YamEmailTest {

    @Test
    void sendsTheBuiltMessageOverSmtp() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        GreenMail smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        try {
            Properties props = Fakes.appProperties();
            props.setProperty("yam.outgoing.email.port", String.valueOf(port));
            ServerConfig config = Fakes.serverConfig(props);
            SendEmailService sender = new SendEmailService();
            Fakes.set(sender, "config", config);
            Fakes.call(sender, "init");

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
            assertEquals(2, m.getRecipients(Message.RecipientType.TO).length);
            assertEquals("carl@localhost", m.getRecipients(Message.RecipientType.CC)[0].toString());
            Multipart mp = (Multipart) m.getContent();
            Part attachment = mp.getBodyPart(1);
            assertEquals("minutes.txt", attachment.getFileName());
            try (InputStream in = attachment.getInputStream()) {
                assertArrayEquals(content, IOUtils.toByteArray(in));
            }
        } finally {
            smtp.stop();
        }
    }
}
