/*
 * Google Drive revision storage entity saved under discriminator GDRIVE; it keeps its own Drive
 * revision id and reaches the Drive file id and the provider through the inherited getters, which
 * it narrows by casting to the Drive subtypes.
 */
package com.ralvanex.yam.model.dms.storage.spi.googledrive;

import com.ralvanex.yam.model.dms.Revision;
import com.ralvanex.yam.model.dms.storage.RevisionStorage;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.Setter;

@Entity
@DiscriminatorValue(value = "GDRIVE")
public class GoogleDriveRevisionStorage extends RevisionStorage {

    /**
     * Id of the Google Drive revision.
     */
    @NotNull
    @Getter
    @Setter
    private String revisionId;

    static final long serialVersionUID = 8445780768582781605L;

    /**
     * Constructor.
     *
     */
    public GoogleDriveRevisionStorage(GoogleDriveStorageProvider provider, Revision revision) {
        super(provider, revision);
    }

    @Override
    public GoogleDriveNodeStorage getNodeStorage() {
        return (GoogleDriveNodeStorage) super.getNodeStorage();
    }

    /**
     * Derives the file id from the linked node storage instead of storing it, and returns null
     * when no node storage is linked.
     */
    public String getFileId() {
        GoogleDriveNodeStorage nodeStorage = getNodeStorage();
        return nodeStorage!=null ? nodeStorage.getFileId():null;
    }

    /**
     * Like getNodeStorage, the cast passes null through but throws ClassCastException for a
     * provider of another subtype.
     */
    @Override
    public GoogleDriveStorageProvider getProvider() {
        return (GoogleDriveStorageProvider) super.getProvider();
    }

    protected GoogleDriveRevisionStorage() {

    }
}
