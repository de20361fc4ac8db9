/*
 * Revision storage entity for the folder-based provider, saved under discriminator FILE.
 */
package com.ralvanex.yam.model.dms.storage.spi.file;

import com.ralvanex.yam.model.dms.Revision;
import com.ralvanex.yam.model.dms.storage.RevisionStorage;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue(value = "FILE")
public class FileRevisionStorage extends RevisionStorage<FileStorageProvider> {

    static final long serialVersionUID = -9210810900360365605L;

    /**
     * Constructor.
     * 
     */
    public FileRevisionStorage(FileStorageProvider provider, Revision revision) {
        super(provider, revision);
    }

    /**
     * Narrows the inherited node storage to FileNodeStorage; a null passes through, while a node
     * storage of another subtype makes the cast throw ClassCastException.
     */
    @Override
    public FileNodeStorage getNodeStorage() {
        return (FileNodeStorage) super.getNodeStorage();
    }

    protected FileRevisionStorage() {

    }
}
