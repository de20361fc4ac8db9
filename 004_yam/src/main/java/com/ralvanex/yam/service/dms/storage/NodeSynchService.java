/*
 * Synchronises a node's storage record with a storage provider, split across short transactions.
 * initNodeStorage locks the node and checks the parent's state on that provider. It then creates,
 * starts or restarts the NodeStorage, or returns null when there is nothing to do. The caller
 * passes the detached result to synch. synch runs without a transaction, hands the adapter work to
 * the helper asynchronously, and records progress, completion or failure through helper methods
 * that each use a new transaction. The remaining methods merge NodeStorage and attach or detach
 * per-provider RevisionStorage on a Revision in new transactions.
 */
package com.ralvanex.yam.service.dms.storage;

import com.ralvanex.util.validation.ValidationUtils;
import com.ralvanex.yam.model.dms.Folder;
import com.ralvanex.yam.model.dms.Node;
import com.ralvanex.yam.model.dms.Revision;
import com.ralvanex.yam.model.dms.storage.NodeStorage;
import com.ralvanex.yam.model.dms.storage.RevisionStorage;
import com.ralvanex.yam.model.dms.storage.StorageProvider;
import com.ralvanex.yam.service.dms.storage.client.StorageProviderClient;
import com.ralvanex.yam.tech.Yam;

import java.util.Date;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.ejb.Asynchronous;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.LockModeType;

import lombok.NonNull;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ejb that controls synching child nodes with parents from persistent storage
 * (as opposed to nodeSynchServiceHelper that controls synching with the cloud)
 * <p>
 * <b>IMPORTANT</b> - use an {@link Asynchronous} methods to execute the sync at
 * the end of the transaction, and manually fire separate transactions for the
 * various methods of initialising sync etc..
 *
 */

@Stateless
public class NodeSynchService {

    private static final Logger log = LoggerFactory.getLogger(NodeSynchService.class);

    @Inject
    @Yam
    private EntityManager em;

    @Inject
    private NodeSynchServiceHelper helper;

    /**
     * Having no transaction here means the long adapter call holds no transaction open; each state
     * change is committed separately by the helper.
     */
    @Asynchronous
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void synch(@NonNull StorageProviderClient adapter, @NonNull NodeStorage ns) throws Exception {
        // A NodeStorage still managed by this EntityManager is rejected with an
        // IllegalArgumentException; the detached result of initNodeStorage is expected.
        Validate.isTrue(!em.contains(ns), " notestorage is managed");
        Date nodeChangedOn = ns.getNode().getChangedOn(); //captured before the sync call

        log.debug("synch will call fireSynch for {} using helper on adapter {}: ", ns.getNode(), adapter.getProvider());
        long start = System.currentTimeMillis();
        // Calling through the injected helper lets the container run fireAdapterSynch on another
        // thread and return a Future at once.
        Future<NodeStorage> future = helper.fireAdapterSynch(adapter, ns.getNode());
        // Polls in beats of SYNCH_BEAT_SECS; the loop ends only on success or on a non-timeout
        // error, so it keeps beating for as long as the adapter runs.
        while (true) {
            try {
                ns = future.get(SynchConstants.SYNCH_BEAT_SECS, TimeUnit.SECONDS);
                long ts = System.currentTimeMillis() - start;
                log.debug("Synch completed in {} ms. for node {} on provider {}, calling complete synch in new tx", ts, ns.getNode(), adapter.getProvider());
                // Passes the change date captured before the sync, so the recorded synched change
                // reflects the node as it was when the sync began.
                helper.completeSynch(ns.getId(), nodeChangedOn);
                log.debug("Synch completed in {} ms. for node {} on provider {}, complete synch in new tx fininshed", ts, ns.getNode(), adapter.getProvider());
                break;
            } catch (TimeoutException e) {
                long ts = System.currentTimeMillis() - start;
                log.debug("Synch in progress after {} ms. for node {} on provider {}", ts, ns.getNode(), adapter.getProvider());
                // Each timeout refreshes the beat in a new transaction. initNodeStorage restarts
                // storage whose last beat is older than SYNCH_BEAT_THRESHOLD_SECS, so these beats
                // keep a live sync from being restarted.
                helper.continueSynch(ns.getId());
            } catch (Throwable e) {
                long ts = System.currentTimeMillis() - start;
                log.warn("Synch failed after " + ts + " ms. for node " + ns + " on provider " + adapter.getProvider()
                        + " isSynching=" + ns.isSynching(), e);
                helper.failSynch(ns.getId(), e);
                break;
            }
        }
        log.debug("synch exiting for {} on adapter {}: ", ns.getNode(), adapter.getProvider());
    }

    /**
     * Starts synching node storage for that provider in a new transaction
     * to allow the transaction to be committer and many synch processes to take place
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public NodeStorage initNodeStorage(@NonNull StorageProvider provider, long nodeId) {
        // The plain find only reveals the node's concrete class, which the second find then loads
        // under a pessimistic write lock.
        Node node = em.find(Node.class, nodeId);
        node = em.find(node.getClass(), nodeId, LockModeType.PESSIMISTIC_WRITE); //locks the node so only one child at a time can sync parents
        em.refresh(node); //nothing else can change the Node at this point

        Folder parent = node.getParent();
        // A child may only start once its parent has storage on this provider that is synched;
        // otherwise null is returned and nothing changes. A node without a parent skips this
        // check.
        if (parent != null) {
            // Refreshed so the parent's storage state includes what other transactions have
            // committed.
            em.refresh(parent);
            NodeStorage parentNodeStorage = parent.getNodeStorage(provider);
            if (parentNodeStorage == null) {
                log.warn("parent ({}) not yet stored for node {} on provider {}. parent.getStorage={}", parent, node, provider, parent.getStorage());
                return null;
            } else if (!parentNodeStorage.isSynched()) {
                log.warn("parent ({}) not synched for node {} on provider {}. synchedChange : {} changedOn {}", parent, node, provider, parentNodeStorage.getSynchedChange(), parent.getChangedOn());
                return null;
            }
        }

        NodeStorage ns = node.getNodeStorage(provider); //this is still on the PC
        // Outcomes: no storage creates and starts one; synched returns null; synching with a stale
        // beat restarts; synching with a recent beat returns null; anything else starts again.
        // Were the threshold 30 s, a beat 45 s old would restart and one 20 s old would skip.
        if (ns == null) {
            log.debug("Node {} did not have associated NodeStorage for provider {}. creating new NodeStorage object and calling nodeStorage.startSynch().", node, provider);
            ns = provider.newNodeStorage(node);
            // Added to the node's collection so later getNodeStorage(provider) lookups on this
            // node find it.
            node.getStorage().add(ns);
            ns.startSynch();
        } else if (ns.isSynched()) {
            log.debug("Node {} already sinched on provider {}.  synchedChange : {} changedOn {}. skipping.", node, provider, ns.getSynchedChange(), node.getChangedOn());
            return null;
        } else if (ns.isSynching() && ns.getTimeSinceLastSynchBeat() > TimeUnit.SECONDS.toMillis(SynchConstants.SYNCH_BEAT_THRESHOLD_SECS)) {
            log.debug("Node {} over beat threashold on adapter {}. time since last beat:{} . restarting synch", node, provider, ns.getTimeSinceLastSynchBeat());
            ns.restartSynch();
        } else if (ns.isSynching()) {
            log.debug("Node {} currently synching on provider {}. skipping.", node, provider);
            return null;
        } else {
            log.debug("Node {} had existing NodeStorage for provider {}. calling nodeStorage.startSynch().", node, provider);
            ns.startSynch(); //calling the NS.startSynch instead of just ns.setsynching so that the object updates itself as necessary for use by the caller (eg startedOn date)
        }
        log.debug("initialiseRequiresNew Flushing {}", node);
        // Writes the new synching state before the lock is dropped; it commits when this
        // REQUIRES_NEW transaction ends and becomes visible to other callers.
        em.flush();
        log.debug("initialiseRequiresNew Flushed node {}", node);
        em.lock(node, LockModeType.NONE); //releases the lock so other children can be synched
        return ns; //the ns to be used to do the asynch sync process
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public <T extends NodeStorage> T updateNodeStorage(@NonNull T entity) {
        try {
            log.debug("Merging {}", entity);
            entity = em.merge(entity);
            em.flush();
            log.debug("Merged {}", entity);
            return entity;
        } catch (Exception e) {
            log.warn(ValidationUtils.getConstraintValidationDetails(e), e);
            throw e;
        }
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Revision addRevisionStorage(Revision r, RevisionStorage rs) {
        // Re-read and refreshed so the duplicate check sees storage committed by other
        // transactions.
        Revision revision = em.find(Revision.class, r.getId());
        em.refresh(revision);
        RevisionStorage current = revision.getRevisionStorage(rs.getProvider());
        // At most one RevisionStorage per provider: a second one is refused with null and the
        // revision is left unchanged.
        if (revision.getRevisionStorage(rs.getProvider()) != null) {
            log.error("Cannot add RevisionStorage {} as a revision storage object for provider {} already exists: {}", rs, rs.getProvider(), current);
            return null;
        }
        revision.getStorage().add(rs);
        em.flush();
        return revision;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Revision removeRevisionStorage(Revision r, RevisionStorage rs) {
        Revision revision = em.find(Revision.class, r.getId());
        em.refresh(revision);

        // Reports false when the revision has no storage for that provider; in that case null is
        // returned and the revision is not marked as removed.
        boolean removed = revision.removeRevisionStorage(rs.getProvider());

        if(!removed){
            log.error("Cannot remove RevisionStorage {} as a revision storage object for provider {} does not exists: {}", rs, rs.getProvider());
            return null;
        }
        revision.markAsRemoved();
        em.flush();
        return revision;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public <T extends StorageProvider> NodeStorage<T> updateNodeStorageAndAddRevisionStorage(NodeStorage<T> ns, Revision r, RevisionStorage<T> rs) {
        ns = em.merge(ns);
        addRevisionStorage(r, rs);
        return ns;
    }

}
