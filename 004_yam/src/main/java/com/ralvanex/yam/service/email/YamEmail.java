package com.ralvanex.yam.service.email;

import com.ralvanex.util.email.ByteArrayAttachment;
import com.ralvanex.util.email.Email;
import com.ralvanex.util.env.ApplicationEnvironment;
import com.ralvanex.util.lang.Nvl;
import com.ralvanex.yam.model.delivery.DocumentDelivery;
import com.ralvanex.yam.model.delivery.DocumentDeliveryAttachment;
import com.ralvanex.yam.model.dms.Document;
import com.ralvanex.yam.model.dms.DocumentEmailEvent;
import com.ralvanex.yam.model.dms.Node;
import com.ralvanex.yam.model.document.DocumentFormat;
import com.ralvanex.yam.model.template.model.DocumentDecorator;
import com.ralvanex.yam.model.template.model.DocumentModel;
import com.ralvanex.yam.model.template.model.StandardDocument;
import com.ralvanex.yam.model.template.model.StandardEmail;
import com.ralvanex.yam.model.user.User;
import com.ralvanex.yam.service.dms.DmsServiceLocal;
import com.ralvanex.yam.service.dms.event.callback.DocumentEmailEventCallBack;
import com.ralvanex.yam.service.dms.storage.StorageService;
import com.ralvanex.yam.service.document.DocumentGenerationService;
import com.ralvanex.yam.service.user.UserServiceLocal;
import com.ralvanex.yam.tech.ServerConfig;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;
import java.util.function.Function;

import javax.ejb.EJB;
import javax.inject.Inject;

import lombok.NonNull;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An Email whose body and attachments can be rendered with a
 * DocumentGenerationService. An email is composed of: a set of recipients in
 * the to, cc and bcc format of SMTP and a content which is rendered from a
 * document model.
 */
public class YamEmail extends Email {

    private static final Logger log = LoggerFactory.getLogger(YamEmail.class);

    /**
     * These fields are filled only when the container creates this object, e.g. through
     * Instance<YamEmail>. With new YamEmail() they stay null, and getSubject fails on config.
     */
    @Inject
    private ServerConfig config;

    @Inject
    private DocumentGenerationService documentService;

    @Inject
    private StorageService storage;

    @EJB
    private DmsServiceLocal dmsService;

    @EJB
    private UserServiceLocal userService;

    @EJB
    private SendEmailService sender;

    private User user;

//=========================== EMAIL HEADER ==========================================//
    /**
     * Same as <code> appEmail.from(getLoggedInUser())</code> if there is a
     * logged in user
     *
     * @return this
     * @throws IllegalStateException if no user logged in
     */
    public YamEmail fromLoggedInUser() {
        User loggedInUser = getLoggedInUser();

        if (loggedInUser == null) {
            throw new IllegalStateException("Can not send email from logged in user as no user is logged in. If this method is being invoked from a batch job or from a non-protected web page,  you must specify either a from user or a from address manually");
        }

        return from(loggedInUser);
    }

    /**
     * Same as <code> appEmail.from(user.getFullEmailAddress())</code>
     *
     * @param user the user
     * @return this
     */
    public YamEmail from(@NonNull User user) {
        return from(user.getFullEmailAddress());
    }

    /**
     * Sets the specified from and returns this instance
     *
     * @param from the from
     * @return this
     */
    public YamEmail from(@NonNull String from) {
        super.setFrom(from);
        return this;
    }

    /**
     * Adds the specified recipients to the to collection and returns this
     * object
     *
     * @param recipients a variable number of recipients to add
     * @return this
     */
    public YamEmail to(@NonNull String... recipients) {
        // Appends to recipients already set, so chained calls accumulate; nothing is de-duplicated
        // here.
        getTo().addAll(Arrays.asList(recipients));
        return this;
    }

    /**
     * Adds the specified recipients to the cc collection and returns this
     * object
     *
     * @param recipients a variable number of recipients to add
     * @return this
     */
    public YamEmail cc(@NonNull String... recipients) {
        getCc().addAll(Arrays.asList(recipients));
        return this;
    }

    /**
     * Adds the specified recipients to the bcc collection and returns this
     * object
     *
     * @param recipients a variable number of recipients to add
     * @return this
     */
    public YamEmail bcc(@NonNull String... recipients) {
        getBcc().addAll(Arrays.asList(recipients));
        return this;
    }

    /**
     * Sets the subject field and returns this object
     *
     * @param subject the new subject
     * @return this
     */
    public YamEmail subject(@NonNull String subject) {
        setSubject(subject);
        return this;
    }

//=========================== EMAIL BODY ==========================================//
    /**
     * Renders the specified doc model to the body of this email
     *
     * @param documentModel a doc model which must be templated
     * @return this
     * @throws Exception if failed rendering the document
     */
    public YamEmail body(@NonNull DocumentModel documentModel) throws Exception {
        byte[] body = documentService.renderHtml(documentModel);
        super.setZippedContent(body);
        return this;
    }

    /**
     * Renders the specified doc model in the standard email doc model
     * to the body of this email
     *
     * @param content bean which will be used to render the content of the
     * document
     * @return this
     * @throws Exception
     */
    public YamEmail standardEmailBody(@NonNull DocumentModel content) throws Exception {
        // The subject is read now, so set it before calling this; a later subject() call does not
        // reach the rendered body. The logged-in user may be null here, unlike in
        // fromLoggedInUser.
        body(new StandardEmail(getSubject(), getLoggedInUser(), content));
        return this;
    }

    /**
     * Applies the sender, recipients and attachments of the document delivery
     * to this email
     *
     * @param dd the <code>DocumentDelivery</code>
     *
     * @return this
     * @throws Exception
     */
    public YamEmail documentDelivery(DocumentDelivery dd) throws Exception {

        // dd.getUser() must not be null because from(User) is @NonNull. Cc is added only when the
        // cc text is not blank.
        from(dd.getUser());
        to(dd.getEmail());

        if (!StringUtils.isBlank(dd.getEmailCc())) {
            cc(dd.getEmailCcAddresses());
        }

        for (DocumentDeliveryAttachment dda : dd.getEmailAttachments()) {
            ByteArrayAttachment baa = new ByteArrayAttachment(dda.getFileName(), dda.getContent());
            attachment(baa);

        }
        for (Long l : dd.getDmsEmailAttachments()) {
            // Goes through attachment(long...), so no email events are recorded for these ids. A
            // null id fails on unboxing.
            attachment(l);
        }

        return this;
    }

//=========================== EMAIL ATTACHMENT ==========================================//   
    /**
     * Renders the specified document model in the specified format and adds it
     * to the attachments with the specified base file name and extension
     *
     * @param baseFileName the base file name eg "myFileName" which combined with
     * the specfied DocumentFormat will result in myFileName.pdf
     * @param content bean which will be used to render the content of the
     * document
     * @param format the format used to render the document
     * @return this
     * @throws Exception
     */
    public YamEmail attachment(@NonNull String baseFileName, @NonNull DocumentDecorator content, @NonNull DocumentFormat format) throws Exception {
        byte[] body = documentService.render(content, format);
        // The file name is the base name, a dot and the format extension, e.g. "report" with a pdf
        // format gives "report.pdf".
        getAttachments().add(new ByteArrayAttachment(baseFileName + "." + format.getExtension(), body));
        return this;
    }

    /**
     * Renders the specified document model in the specified format and adds it
     * to the attachments with the specified title and the doc format extension
     *
     * @param title the document title, also used as base file name
     * @param content bean which will be used to render the content of the
     * document
     * @param format the format used to render the document
     * @return this
     * @throws Exception
     */
    public YamEmail standardDocumentAttachment(@NonNull String title, @NonNull DocumentModel content, @NonNull DocumentFormat format) throws Exception {
        attachment(title, new StandardDocument(title, content), format);
        return this;
    }

    /**
     * Fetches all the documents contents from the specified collection of
     * documents and adds their contents as new attachments using the
     * Multi-attachments feature of the <code>Email</code> class
     *
     * @param documents a collection of documents to add to the email
     * @return this
     * @throws Exception if failed rendering the document
     */
    public YamEmail attachment(@NonNull List<Document> documents) throws Exception {
        return attachment(documents.toArray(new Document[documents.size()]));
    }

    /**
     * Fetches all the documents contents from the documents and adds their
     * contents as new attachments using the Multi-attachments feature of the
     * <code>Email</code> class
     *
     * @param documents a variable number of documents to add to the email
     * @return this
     * @throws Exception if failed rendering the document
     */
    public YamEmail attachment(@NonNull Document... documents) throws Exception {
        // With a null title converter each attachment takes its document title.
        return attachment(null, documents);
    }


    /**
     * Fetches all the documents contents from the documents and adds their
     * contents as new attachments using the Multi-attachments feature of the
     * <code>Email</code> class
     * 
     * @param titleConverter A function used to convert the title and file extension of an attached document.
     * By default the document title is used; if this function is not null its result is used instead.
     * @param documents a variable number of documents to add to the email
     * @return this
     * @throws Exception if failed rendering the document
     */
    public YamEmail attachment(Function<Document, String> titleConverter, @NonNull Document... documents) throws Exception {
        // Checked up front so that a null entry fails with IllegalArgumentException before any
        // content is fetched. Only the head revision is attached, and the title is used as the
        // file name as is, with no extension added.
        Validate.noNullElements(documents, "documents contains a null element");
        for (Document document : documents) {
            byte[] content = storage.getRevisionBytes(document.getHeadRevision());
            String title = (titleConverter != null ? titleConverter.apply(document) : document.getTitle());
            getAttachments().add(new ByteArrayAttachment(title, content));
        }
        return this;
    }

    /**
     * Fetches all the documents contents from the documents and adds their
     * contents as new attachments using the Multi-attachments feature of the
     * <code>Email</code> class
     *
     * @param documentIds a collection of documents ids to add to the email
     * @return this
     * @throws Exception if failed rendering the document
     */
    public YamEmail attachment(@NonNull long... documentIds) throws Exception {
        // The null resolves to the callback overload because a long[] cannot match Document..., so
        // no email events are recorded.
        attachment(null, documentIds);
        return this;
    }

    /**
     * Fetches all the documents contents from the documents and adds their
     * contents as new attachments using the Multi-attachments feature of the
     * <code>Email</code> class
     *
     *
     * @param callBack a callback that will be invoked for each document being
     * attached to this email. If the callback returns a
     * <code>DocumentEmailEvent</code> then this event is added to the node
     * audit and persisted. If the Callback Result is null then no event is
     * persisted.
     *
     * @param documentIds a variable number of documents to add to the email
     * @return this
     * @throws Exception if failed rendering the document
     */
    public YamEmail attachment(DocumentEmailEventCallBack<Document> callBack, @NonNull long... documentIds) throws Exception {
        return attachment(callBack, null, documentIds);
    }
    
    /**
     * Fetches all the documents contents from the documents and adds their
     * contents as new attachments using the Multiattachments feature of the
     * <code>Email</code> class
     *
     *
     * @param callBack a callback that will be invoked for each document being
     * attached to this email. If the callback returns a
     * <code>DocumentEmailEvent</code> then this event is added to the node
     * audit and persisted. If the Callback Result is null then no event is
     * persisted.
     * @param titleConverter a function used to compute the attachment title, or
     * null to use the document title
     *
     * @param documentIds a variable number of documents to add to the email
     * @return this
     * @throws Exception if failed rendering the document
     */    
    public YamEmail attachment(DocumentEmailEventCallBack<Document> callBack, Function<Document, String> titleConverter, @NonNull long... documentIds) throws Exception {
        for (long documentId : documentIds) {
            Node node = dmsService.findNodeLocal(documentId);
            // A missing node also fails here, since null is never an instance of Document.
            Validate.isTrue(node instanceof Document, "Node id=%s is not a document: %s", documentId, node);
            // For each id the attachment is added before its event is recorded. If a later id
            // fails, earlier attachments stay on this email and earlier events have already gone
            // to addNodeEvent.
            attachment(titleConverter, (Document) node);
            // record the email event
            if (callBack != null) {
                DocumentEmailEvent<Document> event = callBack.call((Document) node);
                // The callback result is passed on even when it is null.
                dmsService.addNodeEvent(event);
            }
        }
        return this;
    }

    /**
     * Add attachments as new attachments using the attachments feature of the
     * <code>Email</code> class
     *
     * @param attachments a variable number of documents bytes
     * @return this
     * @throws Exception if failed rendering the document
     */
    public YamEmail attachment(@NonNull ByteArrayAttachment... attachments) throws Exception {
        getAttachments().addAll(Arrays.asList(attachments));
        return this;
    }

//=========================== SEND ==========================================//
    /**
     * Sends this email and blocks until sent
     *
     * @throws Exception if failed sending the email
     */
    public void send() throws Exception {
        // The sender defaults to the logged-in user only when no from is set. With neither,
        // fromLoggedInUser throws IllegalStateException and nothing is sent.
        if (getFrom() == null) { //If from is not set we have to set the sender to the current user
            fromLoggedInUser();
        }
        sender.send(this);
    }

    /**
     * Asynchronously sends this email through the SendEmailService
     * @return a future representing the operation
     * @throws Exception if no from address is set and no user is logged in
     */
    public Future<Void> sendAsync() throws Exception {
        // Same default as send(). An IllegalStateException here is thrown directly, not through
        // the returned Future.
        if (getFrom() == null) { //If from is not set we have to set the sender to the current user
            fromLoggedInUser();
        }
        return sender.sendAsync(this);
    }

//=========================== MISC ==========================================//
    @Override
    public String getSubject() {
        // The suffix is added on every read and never stored, so setSubject keeps the plain text.
        // Outside PROD, "Invoice" for app "Yam" in TEST reads as "Invoice ( Yam TEST environment)
        // ". The rendered standard body sees this suffixed form.
        String subject = Nvl.nvl(super.getSubject());
        if (config.getAboutConfig().getEnvironment() != ApplicationEnvironment.PROD) {
            subject += " ( " + config.getAppName() + " " + config.getAboutConfig().getEnvironment() + " environment) ";
        }
        return subject;
    }

    private User getLoggedInUser() {
        // Only a found user is cached. While nobody is logged in, every call asks the user service
        // again.
        if (user == null) {
            user = userService.getUserIfLoggedIn();
        }
        return user;
    }

}
