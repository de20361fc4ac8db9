/*
 * Local folder storage provider: newNodeStorage ties each node to a FileNodeStorage owned by this
 * provider, and isOffSite reports the provider as local.
 */
package com.ralvanex.yam.model.dms.storage.spi.file;

import com.ralvanex.yam.model.dms.Node;
import com.ralvanex.yam.model.dms.storage.StorageProvider;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.Setter;

/**
 * Storage provider that keeps files in a folder.
 * 
 */
@Entity
@DiscriminatorValue(value = "FILE")
public class FileStorageProvider extends StorageProvider {

    /**
     * Bean Validation rejects a null folder when the entity is validated.
     */
    @NotNull
    @Getter
    @Setter
    private String folder;


    static final long serialVersionUID = -6388965556701590455L;

    public FileStorageProvider() {

    }

    @Override
    public FileNodeStorage newNodeStorage(Node node) {
        return new FileNodeStorage(this, node);
    }

    /**
     * Reports on-site storage, unlike the Google Drive provider.
     */
    @Override
    public boolean isOffSite() {
        return false;
    }
}
