package com.ralvanex.yam.service.dms.storage;

import com.ralvanex.util.validation.ValidationUtils;
import com.ralvanex.yam.model.dms.RevisionSynchStatus;
import com.ralvanex.yam.model.dms.storage.NodeStorage;
import com.ralvanex.yam.model.dms.storage.StorageProvider;
import com.ralvanex.yam.service.dms.storage.client.StorageProviderClient;
import com.ralvanex.yam.service.dms.storage.client.StorageProviderClientFactory;
import com.ralvanex.yam.tech.ServerConfig;
import com.ralvanex.yam.tech.Yam;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Schedule;
import javax.ejb.Singleton;
import javax.ejb.Timer;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton to maintain synchronization between {@link Node}s and {@link NodeStorage}
 * by timer. 
 *
 */
@Singleton
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class StorageSynchBatch  {

    private static final Logger log = LoggerFactory.getLogger(StorageSynchBatch.class);    

    @Inject @Yam
    private EntityManager em;

    @EJB
    private NodeSynchService nodeSynch;
    
    @EJB
    private StorageProviderService sps;

    @Inject
    private ServerConfig sc;
    
    @Inject
    private StorageProviderClientFactory adapterFactory;
    
    /**
     * Starts true so the first run after startup also looks at data older than a month. It is only
     * touched by this singleton's timer methods, which run under the default container write lock.
     */
    private boolean checkOld = true;

    /**
     * Synchronizes recent changes of Nodes that have not been previously synched.
     */
    @Schedule(minute = "*", second = "*/10", dayOfMonth = "*", month = "*", year = "*", hour = "*", dayOfWeek = "*", persistent = false)
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    void synchRecent(Timer t) {
        
        // Cancelling stops this non-persistent timer for the rest of the deployment, so enabling
        // the settings later does not restart it.
        if (!sc.isDmsEnabled() || !sc.isBatchJobsEnabled() ) {
            log.debug("StorageSynchBatch recent cancelled as dms or batch jobs not enabled");
            t.cancel();
            return;
        }
        // Throwable is caught so a failure only ends this run and is logged. The next 10-second
        // tick runs as usual.
        try {
            doSync();
        } catch (Throwable e) {
            log.error("Exception syncing revision storage", e);
        }
    }

    /**
     * Periodically turns the check for old data back on for the next synch run.
     */
    @Schedule(minute = "*/5", second = "0", dayOfMonth = "*", month = "*", year = "*", hour = "*", dayOfWeek = "*", persistent = false)
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    void checkOldData(Timer t) {
        if (!sc.isDmsEnabled() || !sc.isBatchJobsEnabled() ) {
            log.debug("StorageSynchBatch old data check cancelled as dms or batch jobs not enabled");
            t.cancel();
            return;
        }
        log.debug("checkOldData timer setting checkOldData to true, was {}", checkOld);
        checkOld = true;
    }
    
    
    private void doSync() {
        // Read once so all providers in this run use the same mode, and the end-of-run decision
        // matches the mode actually queried.
        boolean checkOldLocal = checkOld;
        
        log.debug("doSync starts checkOld={}", checkOldLocal);
        boolean oldFound = false;
                
        final List<StorageProvider> activeProviders = sps.getActiveProviders();
        
        // Drops entities cached by earlier runs before reading the providers.
        em.clear();
        
        for (StorageProvider provider : activeProviders) {
            // Errors are caught per provider so one provider's failure does not stop the others.
            try {
                final StorageProviderClient client = adapterFactory.getAdapter(provider);
                
                log.debug("Querying nodes for synching on {}", provider);
                List<Long> nodes = getNodesPendingSynch(provider, checkOldLocal);
                
                log.debug("{} New nodes for synching on {}: {}", nodes.size(), provider, nodes);
                
                em.clear(); //clear persistence context again to ensure we are getting fresh data
               
                for (Long nodeId : nodes) {
                    log.debug("Initializing synch of node {} on provider {}", nodeId, provider);

                    final NodeStorage nodeStorage = nodeSynch.initNodeStorage(provider, nodeId);
                    
                    log.debug("Initialized synch of node {} on provider {}", nodeId, provider);
                    
                    // initNodeStorage may return null, and the node is then skipped for this run.
                    if (nodeStorage != null) {
                        // Only nodes returned and initialized in this run can set oldFound.
                        if (nodeStorage.getNode().getChangedOn().before(getOldDataDate())) {
                            log.debug("Old Data Found in Node {} : {} on provider {} setting oldFound to true, was {}",
                                    nodeId, nodeStorage.getNode(), provider, oldFound);
                            oldFound = true; //at least one node is older than the old data date, remember it
                        }
                        
                        log.debug("Launching synch of node {} : {} on provider {}", nodeId, nodeStorage.getNode(), provider);

                        nodeSynch.synch(client, nodeStorage);
                        log.debug("Launched synch of node {} : {} on provider {}", nodeId, nodeStorage.getNode(), provider);
                    } else {
                        log.debug("Node storage did not initialize for node {} on provider {}", nodeId, provider);
                    }

                }
            } catch (Throwable e) {
                String s = ValidationUtils.getConstraintValidationDetails(e);
                
                log.warn("Exception synching provider " + provider + " " + s , e);
            }
        }
        
        log.debug("doSync completed, old data found =" + oldFound);
        
        // Old nodes were still pending, so full scans continue on every run until one finds none.
        if (oldFound) {
            log.debug("Old data found, preserving checkOld flag");
        
            checkOld = true; //we need to preserve the flag
            
            return;
        }
        
        // Turning checks off limits later queries to the last month until checkOldData turns them
        // back on, at most five minutes later.
        if (checkOldLocal && !oldFound) { //we were checking for old data, got none, so we can turn off old data checks         
            log.debug("Old data not found while looking for old data, setting checkOld = false");
            checkOld = false;
        }
    }

    private Date getOldDataDate() {
        return DateUtils.addMonths(new Date(), -1); //we assume that data changed more than a month ago it is old
    }

    /**
     * Counts storages on this provider with a synch started and a beat newer than the expiry, that
     * is, synchs still considered alive.
     */
    private Number getSynchingNodeCount(StorageProvider sp, Date synchBeatExpiry) {
        log.debug("synchBeatExpiry={}", synchBeatExpiry);
        
        final Number number = (Number) 
                em.createQuery("Select COUNT(ns) From NodeStorage ns "
                + "WHERE "
                + "  ns.provider = :sp AND "
                + "  ns.synchStart IS NOT NULL AND "
                + "  ns.synchBeat > :synchBeatExpiry")
                .setParameter("synchBeatExpiry", synchBeatExpiry)
                .setParameter("sp", sp)
                .getSingleResult();

        log.debug("Nodes currently synching as per db on {}: {}", sp, number);
        
        return number;
    }

    private List<Long> getNodesPendingSynch(StorageProvider sp, boolean checkOldLocal) {
        // A beat older than 30 seconds marks a synch as dead. Its node is then neither counted as
        // synching nor blocked from being picked again.
        final Date synchBeatExpiry = DateUtils.addSeconds(new Date(), -SynchConstants.SYNCH_BEAT_THRESHOLD_SECS); //sync beat expiry threshold        
        Number number = getSynchingNodeCount(sp, synchBeatExpiry);
        
        // Free slots on this provider: for example, 10 allowed minus 7 live synchs leaves 3.
        int maxNodes = SynchConstants.MAX_CONCURRENT_NODE_SYNCHS_PER_PROVIDER - number.intValue();
        
        log.debug("maxNodes={}", maxNodes);
        
        // This also covers a negative value when more synchs are live than allowed.
        if (maxNodes <= 0) {
            log.debug("maxNodes reached. returning empty list");
            return Collections.EMPTY_LIST;
        }
        
        long ts = System.currentTimeMillis();
        
        // A node qualifies when it has no synched change on this provider or changed after the
        // last one, has no live synch, has all revisions uploaded, and either has no parent or its
        // parent is synched up to its latest change. Oldest nodes come first.
        // No DISTINCT: the many-to-one parent join adds no rows, and PostgreSQL refuses DISTINCT with
        // an ORDER BY on a column that is not selected.
        final String sql = "Select n.id From Node n left join n.parent parent "
                + "WHERE "
                + (checkOldLocal ? "" : " n.changedOn >= :oldDataDate AND  ")
                + " (   (NOT EXISTS (Select ns FROM NodeStorage ns WHERE ns.node = n and ns.provider = :sp)) " 
                + " OR "
                + "   ((Select MAX(ns.synchedChange) "
                + "                     FROM NodeStorage ns "
                + "                     WHERE ns.node = n and ns.provider = :sp"
                + "  ) IS NULL) "
                + " OR "
                + " (n.changedOn > (Select MAX(ns.synchedChange) "
                + "                     FROM NodeStorage ns "
                + "                     WHERE ns.node = n and ns.provider = :sp"
                + "                  ) " +
                " ) ) AND "
                //check that no one else is currently synching this node
                + " ( "
                + " NOT EXISTS (Select ns FROM NodeStorage ns WHERE ns.node = n and ns.provider = :sp and ns.synchBeat > :synchBeatExpiry)"
                + " ) AND "
                //skip nodes that still have revisions not yet uploaded
                + " ( "
                + " NOT EXISTS (Select r.id from Revision r where r.synchStatus <> :uploaded AND r.document.id = n.id)"
                + " ) AND"
                // wait for the parent to be synched before synching children
                + " ( "
                + "  (parent IS NULL) "
                + "  OR "
                + "  (parent.changedOn = (Select MAX(ns.synchedChange) "
                + "                          FROM NodeStorage ns "
                + "                          WHERE ns.node = parent and ns.provider = :sp)) "
                + " ) "
                + "ORDER BY n.changedOn ASC"; //oldest first                
        
        final Query q = em.createQuery(sql);
        
        q.setParameter("sp", sp);      
        q.setParameter("uploaded", RevisionSynchStatus.UPLOADED);
        q.setParameter("synchBeatExpiry", synchBeatExpiry);
        // Caps the batch to the free slots computed above.
        q.setMaxResults(maxNodes);
        
        // Set only when the query contains the parameter, since JPA rejects a parameter the query
        // does not declare.
        if (! checkOldLocal) {
            q.setParameter("oldDataDate", getOldDataDate());
        }

        final List<Long> ret = q.getResultList();
        
        ts = System.currentTimeMillis() - ts;

        log.debug("getNodesPendingSynch({}) checkOld= {} took {} ms.", sp, checkOldLocal, ts);

        return ret;
    }
}
