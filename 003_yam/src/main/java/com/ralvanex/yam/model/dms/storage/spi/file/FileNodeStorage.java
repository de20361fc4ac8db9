/*
 * Node storage entity for the folder-based provider; its rows carry discriminator FILE, and
 * FileStorageProvider.newNodeStorage creates it.
 */
package com.ralvanex.yam.model.dms.storage.spi.file;

import com.ralvanex.yam.model.dms.Node;
import com.ralvanex.yam.model.dms.storage.NodeStorage;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue(value = "FILE")
public class FileNodeStorage extends NodeStorage<FileStorageProvider> {

    static final long serialVersionUID = 3685542079809894096L;

    /**
     * Constructor.
     * 
     */
    public FileNodeStorage(FileStorageProvider storageProvider, Node node) {
        super(storageProvider, node);
    }

    /**
     * JPA needs a no-argument constructor to instantiate the rows it loads.
     */
    protected FileNodeStorage() {

    }
}
