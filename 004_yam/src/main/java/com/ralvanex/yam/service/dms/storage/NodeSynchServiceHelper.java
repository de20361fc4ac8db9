package com.ralvanex.yam.service.dms.storage;

import com.ralvanex.yam.model.dms.Node;
import com.ralvanex.yam.model.dms.storage.NodeStorage;
import com.ralvanex.yam.service.dms.storage.client.StorageProviderClient;
import com.ralvanex.yam.tech.Yam;

import java.util.Date;
import java.util.concurrent.Future;

import javax.ejb.AsyncResult;
import javax.ejb.Asynchronous;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.persistence.EntityManager;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Stateless
public class NodeSynchServiceHelper {

    private static final Logger log = LoggerFactory.getLogger(NodeSynchServiceHelper.class);

    @Inject
    @Yam
    private EntityManager em;

    /**
     * Fires the (sync)adapter's synch method for the node asynchronously.
     *
     * @param adapter the adapter to synch with
     * @param node the node to synch
     * @return the nodestorage that is being synched
     */
    @Asynchronous
    public Future<NodeStorage> fireAdapterSynch(@NonNull StorageProviderClient adapter, @NonNull Node node) throws Exception {
        log.debug("fireAdaptherSynch starts for {} on {}", node, adapter.getProvider());
        adapter.synch(node);
        log.debug("fireAdapterSynch completed adapter.synch(node): {} {}", adapter.getProvider(), node);
        // The result is read from the node after adapter.synch returns. An exception thrown by the
        // adapter reaches the caller from Future.get as an ExecutionException.
        return new AsyncResult(node.getNodeStorage(adapter.getProvider()));
    }

    /**
     * Touches the synchBeat Date on the NS in a new transaction
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void continueSynch(long nodeStorageId) {
        // Looked up by id because the caller has no transaction. Committing each beat separately
        // makes it visible while the sync is still running.
        NodeStorage ns = em.find(NodeStorage.class, nodeStorageId);
        ns.continueSynch();
    }

    /**
     * Completes synching on the NS in a new transaction
     * @param synchedChange the change date on the node at the time of the sync
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void completeSynch(long nodeStorageId, Date synchedChange) {
        NodeStorage ns = em.find(NodeStorage.class, nodeStorageId);
        ns.completeSynch(synchedChange);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void failSynch(long nodeStorageId, Throwable cause) {
        NodeStorage ns = em.find(NodeStorage.class, nodeStorageId);
        ns.failSynch(cause);
    }

}
