package com.ralvanex.yam.it;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.ralvanex.yam.service.error.ServiceException;
import com.ralvanex.yam.service.template.TemplateService;

import java.util.Arrays;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;

/**
 * An ERROR logged on the server reaches ServerErrorEventListener (logback's ErrorEventAppender),
 * and ErrorService mails the report to the support address of the server's properties.
 */
class ServerErrorIT {

    @Test
    void serverErrorIsMailedToSupport() throws Exception {
        GreenMail mail = DeployedServer.greenMail();
        String template = DeployedServer.uniqueName("no-such-template-");
        DeployedServer.logon(DeployedServer.ADMIN, DeployedServer.ADMIN_PASSWORD);

        // TemplateServiceImpl logs the failure at ERROR and throws a ServiceException
        assertThrows(ServiceException.class, () -> DeployedServer.service(TemplateService.class).updateTemplate(template, new byte[1]));

        assertTrue(DeployedServer.await(() -> Arrays.stream(mail.getReceivedMessages()).anyMatch(m -> isReport(m, template))),
                "no error report mailed to support@localhost");
    }

    private static boolean isReport(MimeMessage m, String template) {
        try {
            return m.getRecipients(Message.RecipientType.TO)[0].toString().equals("support@localhost")
                    && m.getSubject().contains("Server")
                    && text(m).contains(template);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the decoded text of the part and its sub-parts
     */
    private static String text(Part part) throws Exception {
        Object content = part.getContent();
        if (content instanceof Multipart) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < ((Multipart) content).getCount(); i++) {
                sb.append(text(((Multipart) content).getBodyPart(i)));
            }
            return sb.toString();
        }
        return content instanceof String ? (String) content : "";
    }
}
