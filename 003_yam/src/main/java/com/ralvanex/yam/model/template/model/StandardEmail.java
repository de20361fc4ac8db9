/*
 * Email model that wraps a body model and adds a title and sender details, always under the
 * STANDARD_EMAIL template id. The constructors fill the title and sender from a plain name or from
 * a user, and setters can change each field afterwards. equals and hashCode both cover the body
 * plus all four fields, so equal emails hash alike.
 */
package com.ralvanex.yam.model.template.model;

import com.ralvanex.yam.model.template.docmosis.TemplateId;
import com.ralvanex.yam.model.user.User;

import java.util.Objects;

public class StandardEmail extends DocumentDecorator {

    private String title;
    private String senderName;
    /**
     * No constructor sets this; it stays null unless setSenderMobile is called.
     */
    private String senderMobile;
    private String senderEmail;

    /**
     * Takes the sender as a plain name; sender email and mobile stay null until they are set.
     */
    public StandardEmail(String title, String sender, DocumentModel body) {
        super(TemplateId.STANDARD_EMAIL.name(), body);
        this.title = title;
        this.senderName = sender;
    }

    /**
     * The sender email is copied only together with a full name. A user with an email but a null
     * full name leaves both sender fields null, and a null user is accepted.
     */
    public StandardEmail(String title, User user, DocumentModel body) {
        super(TemplateId.STANDARD_EMAIL.name(), body);
        this.title = title;
        if (user != null && user.getFullName() != null) {
            this.senderName = user.getFullName();
            this.senderEmail = user.getEmail();
        }

    }

    public String getTitle() {
        return this.title;
    }

    public String getSenderName() {
        return this.senderName;
    }

    public String getSenderMobile() {
        return this.senderMobile;
    }

    public String getSenderEmail() {
        return this.senderEmail;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setSenderMobile(String senderMobile) {
        this.senderMobile = senderMobile;
    }

    public void setSenderEmail(String senderEmail) {
        this.senderEmail = senderEmail;
    }

    public String toString() {
        return "StandardEmail(title=" + this.getTitle() + ", senderName=" + this.getSenderName() + ", senderMobile=" + this.getSenderMobile() + ", senderEmail=" + this.getSenderEmail() + ")";
    }

    /**
     * Two emails are equal when their bodies are equal (or both null) and each of the four fields
     * matches, where null matches only null. The template id is not compared. canEqual lets a
     * subclass refuse equality.
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof StandardEmail)) {
            return false;
        } else {
            StandardEmail other = (StandardEmail) o;
            if (!other.canEqual(this)) {
                return false;
            } else if (!Objects.equals(this.getContent(), other.getContent())) {
                return false;
            } else {
                // Each labelled block breaks out when the values match and otherwise falls through
                // to return false.
                titleCheck:
                {
                    Object this$title = this.getTitle();
                    Object other$title = other.getTitle();
                    if (this$title == null) {
                        if (other$title == null) {
                            break titleCheck;
                        }
                    } else if (this$title.equals(other$title)) {
                        break titleCheck;
                    }

                    return false;
                }

                senderNameCheck:
                {
                    Object this$senderName = this.getSenderName();
                    Object other$senderName = other.getSenderName();
                    if (this$senderName == null) {
                        if (other$senderName == null) {
                            break senderNameCheck;
                        }
                    } else if (this$senderName.equals(other$senderName)) {
                        break senderNameCheck;
                    }

                    return false;
                }

                // Same null-safe test as the blocks above, written without labels.
                Object this$senderMobile = this.getSenderMobile();
                Object other$senderMobile = other.getSenderMobile();
                if (this$senderMobile == null) {
                    if (other$senderMobile != null) {
                        return false;
                    }
                } else if (!this$senderMobile.equals(other$senderMobile)) {
                    return false;
                }

                Object this$senderEmail = this.getSenderEmail();
                Object other$senderEmail = other.getSenderEmail();
                if (this$senderEmail == null) {
                    if (other$senderEmail != null) {
                        return false;
                    }
                } else if (!this$senderEmail.equals(other$senderEmail)) {
                    return false;
                }

                return true;
            }
        }
    }

    /**
     * Called on the other object, so a subclass that overrides this can keep equals symmetric with
     * StandardEmail.
     */
    protected boolean canEqual(Object other) {
        return other instanceof StandardEmail;
    }

    /**
     * Starts from the body's hash, then folds in each field with multiplier 59, using 43 for a
     * null field. Example: with a title whose hash is 5 and the rest null, the steps run r*59+5,
     * then *59+43 three times, wrapping on int overflow.
     */
    public int hashCode() {
        int PRIME = 59;
        // Starting from the body keeps the hash consistent with equals, which also compares the
        // body.
        int result = Objects.hashCode(this.getContent());
        Object $title = this.getTitle();
        result = result * 59 + ($title == null ? 43 : $title.hashCode());
        Object $senderName = this.getSenderName();
        result = result * 59 + ($senderName == null ? 43 : $senderName.hashCode());
        Object $senderMobile = this.getSenderMobile();
        result = result * 59 + ($senderMobile == null ? 43 : $senderMobile.hashCode());
        Object $senderEmail = this.getSenderEmail();
        result = result * 59 + ($senderEmail == null ? 43 : $senderEmail.hashCode());
        return result;
    }
}
