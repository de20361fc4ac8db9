/*
 * Persistent event that records an email received for a document revision. It is tagged with the
 * DOCUMENTEMAIL discriminator value and gets its node, user and revision wiring from
 * DocumentEvent.
 */
package com.ralvanex.yam.model.dms;

import com.ralvanex.yam.model.user.User;

import java.io.Serializable;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

/**
 * Event used when an email to a document is received.
 */
@Slf4j
@Getter
@Setter
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Entity
@NodeEventType(description="Document Email Event")
@DiscriminatorValue("DOCUMENTEMAIL")
public class DocumentEmailEvent<T extends Node> extends DocumentEvent<T> implements Serializable
{
    /**
     * Email text given at construction, with a getter and setter generated by Lombok.
     */
    private String email;

    /**
     * A null revision, user or email ends in an exception, either from DocumentEvent or from the
     * null checks Lombok generates.
     */
    public DocumentEmailEvent(@NonNull Revision revision, @NonNull User user, @NonNull String email)
    {
        super(revision, user);

        this.email = email;
    }
}
