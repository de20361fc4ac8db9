/*
 * Subclasses of this abstract JPA entity share one table and record one revision held on one
 * provider. The constructor binds the revision and provider, which never change afterwards; only
 * synchedOn can be set later. getNodeStorage reaches the document-level synch state through the
 * revision's document.
 */
package com.ralvanex.yam.model.dms.storage;

import com.ralvanex.yam.model.Base;
import com.ralvanex.yam.model.dms.Revision;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;

/**
 * One revision stored on one storage provider.
 *
 * @param <T> the provider type
 */
@Entity
@Table(name = "DMSREVISIONSTORAGE")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@Getter
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public abstract class RevisionStorage<T extends StorageProvider> extends Base {

    static final long serialVersionUID = 1L;

    /**
     * Stored as the base type so JPA can map the generic field; getProvider casts it back to T.
     */
    @NotNull
    @ManyToOne(targetEntity = StorageProvider.class)
    private StorageProvider provider;

    /**
     * Unset until a caller records the time the revision was synched.
     */
    @Setter
    @Temporal(TemporalType.TIMESTAMP)
    private Date synchedOn;

    @NotNull
    @ManyToOne
    private Revision revision;

    protected RevisionStorage(@NonNull T provider, @NonNull Revision revision) {
        this.provider = provider;
        this.revision = revision;
    }

    public T getProvider() {
        return (T) provider;
    }

    /**
     * The storage of the revision's document on the same provider.
     */
    public NodeStorage<T> getNodeStorage() {
        // The lookup goes through the revision's document and this storage's own provider.
        return revision.getDocument().getNodeStorage(provider);
    }
}
