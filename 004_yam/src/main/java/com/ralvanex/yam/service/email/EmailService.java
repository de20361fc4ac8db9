/*
 * Sends templated emails through a fresh YamEmail obtained per call. Each method sets the sender
 * (given or logged-in user) and the subject, renders the DocumentModel inside the standard email
 * template, adds recipients and attachments, and sends synchronously. The subject is set before
 * the body because the standard email body is built from the email's current subject.
 */
package com.ralvanex.yam.service.email;

import com.ralvanex.util.email.ByteArrayAttachment;
import com.ralvanex.yam.model.dms.Document;
import com.ralvanex.yam.model.document.DocumentFormat;
import com.ralvanex.yam.model.template.model.DocumentModel;
import com.ralvanex.yam.model.user.User;

import java.util.List;

import javax.annotation.PostConstruct;
import javax.enterprise.context.Dependent;
import javax.enterprise.inject.Default;
import javax.enterprise.inject.Instance;
import javax.inject.Inject;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Dependent
@Deprecated
@Default
public class EmailService {

    private static final Logger log = LoggerFactory.getLogger(EmailService.class);

    @Inject
    private Instance<YamEmail> emailFactory;

    @PostConstruct
    void init() {
    }

    @Deprecated
    public void sendEmailWithAttachments(@NonNull String subject, @NonNull DocumentModel docBody, @NonNull String to, ByteArrayAttachment... attachments) throws Exception {
        // fromLoggedInUser throws IllegalStateException when no user is logged in, so this
        // overload only works where a user is logged in.
        emailFactory.get()
                .fromLoggedInUser()
                .subject(subject)
                .standardEmailBody(docBody)
                .to(to)
                .attachment(attachments)
                .send();
    }

    @Deprecated
    public void sendEmailWithAttachments(User from, @NonNull String subject, @NonNull DocumentModel docBody, @NonNull String to, ByteArrayAttachment... attachments) throws Exception {
        emailFactory.get()
                .from(from)
                .subject(subject)
                .standardEmailBody(docBody)
                .to(to)
                .attachment(attachments)
                .send();
    }

    @Deprecated
    public void sendEmailWithAttachments(User from, @NonNull String subject, @NonNull DocumentModel docBody, @NonNull String[] to, ByteArrayAttachment... attachments) throws Exception {
        emailFactory.get()
                .from(from)
                .subject(subject)
                .standardEmailBody(docBody)
                .to(to)
                .attachment(attachments)
                .send();
    }

    @Deprecated
    public void sendEmailWithAttachments(User from, @NonNull String subject, @NonNull DocumentModel docBody, @NonNull String[] to, List<Document> documents) throws Exception {
        emailFactory.get()
                .from(from)
                .subject(subject)
                .standardEmailBody(docBody)
                .to(to)
                .attachment(documents)
                .send();
    }

    @Deprecated
    public void sendEmail(String from, @NonNull String subject, @NonNull DocumentModel docBody, @NonNull String[] to) throws Exception {
        // The from string is used as is; a null from is rejected by YamEmail.from before any body
        // rendering starts.
        emailFactory.get()
                .from(from)
                .subject(subject)
                .standardEmailBody(docBody)
                .to(to)
                .send();
    }

    @Deprecated
    public ByteArrayAttachment[] sendEmail(String subject, DocumentModel data, String to, DocumentFormat... attachmentFormats) throws Exception {
        YamEmail email = emailFactory.get()
                .fromLoggedInUser()
                .subject(subject)
                .standardEmailBody(data)
                .to(to);
        // Each requested format becomes an extra attachment named after the raw subject without
        // the environment suffix, e.g. subject "Offer" with a format whose extension is "pdf"
        // gives "Offer.pdf".
        for (DocumentFormat documentFormat : attachmentFormats) {
            email.standardDocumentAttachment(subject, data, documentFormat);
        }
        // Sending happens only after every format has been rendered, so a rendering failure aborts
        // before anything is sent.
        email.send();

        // The attachments that were sent are returned so the caller can reuse the rendered bytes.
        return email.getAttachments().toArray(new ByteArrayAttachment[0]);
    }
}
