package com.ralvanex.yam.model.dms.storage;

import com.ralvanex.yam.model.Base;
import com.ralvanex.yam.model.dms.Node;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.Setter;

/**
 * A configured store that DMS content is copied to. Ids come from the configuration, not from a
 * generator; lastModified tells a cached client that the provider has changed.
 */
@Entity
@Table(name = "DMSSTORAGEPROVIDER")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@Getter
@Setter
public abstract class StorageProvider extends Base {

    static final long serialVersionUID = 1L;

    /**
     * Providers are downloaded from in ascending order.
     */
    private double downloadOrder;

    private boolean active = true;

    @NotNull
    @Temporal(TemporalType.TIMESTAMP)
    private Date lastModified = new Date();

    public StorageProvider() {
    }

    public abstract NodeStorage newNodeStorage(Node node);

    /**
     * Whether the content leaves the premises.
     */
    public abstract boolean isOffSite();

    @PrePersist
    @PreUpdate
    public void updateLastModified() {
        lastModified = new Date();
    }
}
