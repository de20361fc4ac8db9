/*
 * Google Drive storage provider entity saved under discriminator GDRIVE; it holds the account and
 * credential strings along with the root folder id, creates GoogleDriveNodeStorage for nodes and
 * reports itself as off-site.
 */
package com.ralvanex.yam.model.dms.storage.spi.googledrive;

import com.ralvanex.yam.model.dms.Node;
import com.ralvanex.yam.model.dms.storage.NodeStorage;
import com.ralvanex.yam.model.dms.storage.StorageProvider;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import lombok.Getter;
import lombok.Setter;

/**
 * Models the preferences required to interface Google Drive with yam.
 * 
 */
@Entity
@DiscriminatorValue(value = "GDRIVE")
public class GoogleDriveStorageProvider extends StorageProvider {

    @Getter
    @Setter
    private String rootFolderId;

    @Getter
    @Setter
    private String accountId;

    @Getter
    @Setter
    private String tokens;

    @Getter
    @Setter
    private String clientSecrets;

    static final long serialVersionUID = -1453937281043450472L;

    public GoogleDriveStorageProvider() {

    }

    /**
     * The declared return type is the base NodeStorage, so callers get a GoogleDriveNodeStorage
     * only by casting.
     */
    @Override
    public NodeStorage newNodeStorage(Node node) {
        return new GoogleDriveNodeStorage(this, node);
    }

    @Override
    public boolean isOffSite() {
        return true;
    }
}
