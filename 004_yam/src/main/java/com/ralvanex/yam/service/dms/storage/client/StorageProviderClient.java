/*
 * Contract for clients that store and read revision content for one kind of storage provider; init
 * must be called with that provider before synch or the read methods are used.
 */
package com.ralvanex.yam.service.dms.storage.client;

import com.ralvanex.yam.model.dms.Node;
import com.ralvanex.yam.model.dms.Revision;
import com.ralvanex.yam.model.dms.storage.StorageProvider;
import com.ralvanex.yam.service.dms.storage.RevisionStream;

public interface StorageProviderClient<T extends StorageProvider> {

    public Class<T> getProviderClass();
    
    public T getProvider();

    public void init(T sp) throws Exception;

    public void synch(Node node) throws Exception;

    public RevisionStream getRevisionContent(Revision rev) throws Exception;

    /**
     * Returns a stream of a scaled image of the revision, sized to fit the given width and height.
     */
    public RevisionStream getThumbnail(Revision rev, int fitWidth, int fitHeight) throws Exception;
}
