/*
 * Node storage entity for Google Drive, saved under discriminator GDRIVE;
 * GoogleDriveStorageProvider.newNodeStorage creates it.
 */
package com.ralvanex.yam.model.dms.storage.spi.googledrive;

import com.ralvanex.yam.model.dms.Node;
import com.ralvanex.yam.model.dms.storage.NodeStorage;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import lombok.Getter;
import lombok.Setter;

/**
 * Google Drive storage of a node, identified by its Drive file id.
 * 
 */
@Entity
@DiscriminatorValue(value = "GDRIVE")
public class GoogleDriveNodeStorage extends NodeStorage<GoogleDriveStorageProvider> {

    @Setter
    @Getter
    private String fileId;

    public GoogleDriveNodeStorage(GoogleDriveStorageProvider storageProvider, Node node) {
        super(storageProvider, node);
    }

    static final long serialVersionUID = 3554076105818658023L;

    protected GoogleDriveNodeStorage() {
    }

}
