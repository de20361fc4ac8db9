/*
 * Persistent event tied to one document revision. At construction, the node that NodeEvent records
 * is taken from that revision's document, so the event and the revision point at the same
 * document.
 */
package com.ralvanex.yam.model.dms;

import com.ralvanex.yam.model.user.User;

import java.io.Serializable;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.validation.constraints.NotNull;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

/**
 * Generic document event.
 *
 * TODO: The document is accessible via rev, rethink this.
 */
@Slf4j
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Entity
@NodeEventType(description="Generic Document Event")
@DiscriminatorValue("DOCUMENT")
public class DocumentEvent<T extends Node> extends NodeEvent<T> implements Serializable
{
    /**
     * Required link to a revision, so bean validation rejects a null value when the event is
     * persisted.
     */
    @NotNull
    @ManyToOne
    @Getter
    @Setter
    private Revision revision;

    public DocumentEvent(@NonNull Revision revision, @NonNull User user)
    {
        // The document is read from the revision before the field is set; a null revision fails
        // here with a NullPointerException.
        super(revision.getDocument(), user);
        this.revision = revision;
    }
}
